// Checks what each invocation of invoker.properties printed or wrote, in the order they ran.
def runs = new File(basedir, 'build.log').text.split(/Scanning for projects/).tail()
assert runs.size() == 6

def (info, usage, exec, stack, bogus, missing) = runs
assert new File(itHome, '.sbt-groovy/.git').isDirectory()
assert info.contains('mvn sbt:builtin') && info.contains('mvn sbt:stack') && !info.contains('mvn sbt:common')

assert usage.contains('Usage of builtin')
assert usage.contains('[1] mvn sbt:builtin -Dtarget=coordinates -Daction=exec')
assert usage.contains('[2] mvn sbt:builtin -Dtarget=sources -Daction=exec')
assert !usage.contains('[3]') && !usage.contains('FileUtil')

assert exec.contains('coordinates: io.github.valnonex.it:sbt-goals:1.0')

assert new File(basedir, 'src/main/java/Order.java').text.contains('public class Order')

assert bogus.contains('Invalid action: bogus')

assert missing.contains('Failed to execute target: missing') && missing.contains('BUILD FAILURE')
return true
