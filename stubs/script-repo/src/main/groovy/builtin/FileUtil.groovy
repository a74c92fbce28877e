// Part of the stand-in for the remote script repository: a helper of the builtin scripts, which the goals skip.
// Returns the closure that counts the regular files under a folder.
return { File dir -> dir.exists() ? java.nio.file.Files.walk(dir.toPath()).filter { java.nio.file.Files.isRegularFile(it) }.count() : 0 }
