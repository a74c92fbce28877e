// Part of the stand-in for the remote script repository: prints the coordinates of the project it runs in.
import io.github.valnonex.common.ScriptRepo

def info(String n) {
    evaluate(new File(ScriptRepo.SCRIPT_DIR, 'common/Usage.groovy'))(n, 'builtin', '-Dtarget=coordinates', "print the project's groupId:artifactId:version")
}

println "coordinates: ${project.groupId}:${project.artifactId}:${project.version}"
