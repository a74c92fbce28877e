/*
 * Locates Groovy scripts in a local Git clone kept under the user's home directory, and refreshes
 * that clone from a fixed remote. sync initialises the repository at GIT_DIR, writes the origin
 * remote and the master tracking settings, then pulls. getScript later resolves files under
 * SCRIPT_DIR, a src/main/groovy tree inside the same clone, so scripts exist there only after a
 * sync has fetched them.
 */
package io.github.valnonex.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.StringUtils;

public class ScriptRepo {

    private static final String URI = "https://git.example/scripts/script-repo.git";
    public static final File GIT_DIR = new File(System.getProperty("user.home") + File.separator + ".sbt-groovy");
    public static final File SCRIPT_DIR = new File(GIT_DIR, "src" + File.separator + "main" + File.separator + "groovy");


    /**
     * With a name, returns just folder/name.groovy without checking that it exists. With a null or
     * empty name, it lists the .groovy files directly inside the folder, sorted by path, and
     * leaves out any name containing util in any case, so a.groovy is listed but StringUtil.groovy
     * is not.
     */
    public static List<File> getScript(String dir, String name) {
        List<File> scripts = new ArrayList<>();
        File folder = new File(SCRIPT_DIR, dir);
        if (!StringUtils.isEmptyOrNull(name)) {
            File script = new File(folder, name + ".groovy");
            scripts.add(script);
        } else {
            try {
                scripts = Files.walk(folder.toPath(), 1).filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".groovy") && !p.getFileName().toString().toLowerCase().contains("util")).sorted().map(it -> it.toFile()).collect(Collectors.toList());
            } catch (IOException e) {
                throw new RuntimeException("can not find the mojo:" + name);
            }
        }
        if (scripts.isEmpty()) {
            throw new RuntimeException("can not find the mojo:" + name );
        }
        return scripts;
    }


    public static void sync() {
        try (Git git = Git.init().setDirectory(GIT_DIR).call()) {
            StoredConfig config = git.getRepository().getConfig();
            config.setString("remote", "origin", "url", URI);
            config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
            config.setString("branch", "master", "remote", "origin");
            config.save();
            // Pulls master from origin and gives up after 60 seconds; any failure is rethrown
            // carrying only its message.
            git.pull().setRemote("origin").setRemoteBranchName("master").setTimeout(60).call();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        sync();
    }
}
