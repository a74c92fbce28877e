/*
 * Lists the script categories that can be run as goals. It first syncs the script repository, then
 * walks the top level of its directory. It keeps subdirectories other than common, groovy and
 * dotted names, and prints each as a numbered mvn sbt command in bold green.
 */
package io.github.valnonex.plugin;

import io.github.valnonex.common.ScriptRepo;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

@Mojo(
        name = "info",
        requiresDependencyResolution = ResolutionScope.TEST,
        threadSafe = true
)
public class Info extends AbstractMojo {
    /**
     * ANSI escape sequences; RESET ends the styling so later console output is not coloured.
     */
    public final static String ANSI_GREEN = "\u001B[32m";
    public final static String GREEN_BOLD = "\u001B[1;32m";
    public final static String CYAN_BOLD = "\u001B[1;36m";
    public final static String RESET = "\u001B[0m";

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        try {
            ScriptRepo.sync();
            getLog().info("Available categories(mojos) are :");
            // Atomic holder because the lambda can only capture effectively final locals;
            // numbering starts at 1.
            AtomicInteger index = new AtomicInteger(1);
            Files.walk(ScriptRepo.SCRIPT_DIR.toPath(), 1)
                    .filter(Files::isDirectory)
                    .filter(path -> {
                        var name = path.toFile().getName();
                        // Names are compared ignoring case, so Common or GROOVY are skipped too.
                        return !name.equalsIgnoreCase("common") && !name.contains(".") && !name.equalsIgnoreCase("groovy");
                    })
                    .forEach(path -> {
                        if (!path.toFile().getName().toLowerCase().endsWith("util.groovy")) {
                            System.out.println(GREEN_BOLD + "[" + index + "] mvn sbt:" + path.toFile().getName() + RESET);
                            index.getAndIncrement();
                        }
                    });
        } catch (Exception e) {
            // Any failure is rethrown keeping only its message.
            throw new MojoExecutionException(e.getMessage());
        }
    }
}
