// Part of the stand-in for the remote script repository: shared by the categories, so Info does not list this folder.
// Returns the closure that prints a script's usage line.
return { String n, String category, String options, String what -> println "[$n] mvn sbt:$category $options -Daction=exec : $what" }
