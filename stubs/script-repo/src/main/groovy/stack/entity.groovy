// Part of the stand-in for the remote script repository: writes the class named by -Dentity into the project's src/main/java.
import io.github.valnonex.common.ScriptRepo

def info(String n) {
    evaluate(new File(ScriptRepo.SCRIPT_DIR, 'common/Usage.groovy'))(n, 'stack', '-Dtarget=entity -Dentity=NAME', 'write class NAME into src/main/java')
}

def name = session.userProperties.entity
def file = new File(project.basedir, "src/main/java/${name}.java")
file.parentFile.mkdirs()
file.text = "public class ${name} {\n}\n"
println "wrote ${file}"
