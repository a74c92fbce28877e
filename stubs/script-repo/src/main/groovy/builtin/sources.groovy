// Part of the stand-in for the remote script repository: counts the files under the project's src/.
import io.github.valnonex.common.ScriptRepo

def info(String n) {
    evaluate(new File(ScriptRepo.SCRIPT_DIR, 'common/Usage.groovy'))(n, 'builtin', '-Dtarget=sources', 'count the files under src/')
}

def countFiles = evaluate(new File(ScriptRepo.SCRIPT_DIR, 'builtin/FileUtil.groovy'))
println "files under src: ${countFiles(new File(project.basedir, 'src'))}"
