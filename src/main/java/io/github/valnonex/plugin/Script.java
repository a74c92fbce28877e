/*
 * Base for Maven goals that run Groovy scripts from the shared script clone, with one script
 * directory per goal. execute puts the project test classpath on a class loader, optionally blocks
 * System.exit, and builds a GroovyShell through reflection in setupShell. It then lets the
 * subclass check its inputs through validateMojo, checks the action, and calls executeScripts.
 * executeScripts picks scripts by the lowercase subclass name and the target parameter, and either
 * runs each whole (exec) or calls the action as a method on it. The previous security manager is
 * put back however the run ends.
 */
package io.github.valnonex.plugin;

import groovy.lang.GroovyShell;

import io.github.valnonex.common.ScriptRepo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.gmavenplus.mojo.AbstractToolsMojo;
import org.codehaus.gmavenplus.util.NoExitSecurityManager;
import org.codehaus.gmavenplus.util.ReflectionUtils;
import org.eclipse.jgit.util.StringUtils;

public abstract class Script extends AbstractToolsMojo {

    /**
     * ANSI escape sequences for bold green, bold cyan and reset; the info heading is wrapped in
     * cyan and reset.
     */
    public static final String GREEN_BOLD = "\033[1;32m";
    public static final String CYAN_BOLD = "\033[1;36m";
    public static final String RESET = "\033[0m";  // Text Reset

    /**
     * Script name without the .groovy suffix; when unset, every script in the goal's directory is
     * used.
     */
    @Parameter(property = "target")
    protected String target;

    /**
     * Must be info or exec, compared without case in execute; any other value stops the goal with
     * a warning.
     */
    @Parameter(property = "action", defaultValue = "info")
    protected String action;

    /**
     * When non-null, it is handed to the shell's CompilerConfiguration as the script source
     * encoding.
     */
    @Parameter(defaultValue = "${project.build.sourceEncoding}")
    protected String sourceEncoding;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // Setup the classloader:
        try {
            // Scripts load with the project's test classpath, so they can use its test
            // dependencies as well as its main classes.
            setupClassWrangler(project.getTestClasspathElements(), useSharedClassLoader);
        } catch (MalformedURLException e) {
            throw new MojoExecutionException("Unable to add project test dependencies to classpath.", e);
        } catch (DependencyResolutionRequiredException e) {
            throw new MojoExecutionException("Test dependencies weren't resolved.", e);
        }

        // Log the plugin classpath (can be useful for debugging):
        logPluginClasspath();

        // Log the project test classpath (can be useful for debugging):
        try {
            getLog().debug("Project test classpath:\n" + project.getTestClasspathElements());
        } catch (DependencyResolutionRequiredException e) {
            getLog().warn("Unable to log project test classpath", e);
        }

        // Check if the Groovy version supports script execution:
        if (groovyVersionSupportsAction()) {
            // Kept so the finally block can restore it after NoExitSecurityManager has been
            // installed.
            SecurityManager sm = System.getSecurityManager();

            try {
                // Set NoExitSecurityManager (to prevent the plugin from completely stopping the build when Groovy calls a system exit):
                if (!allowSystemExits) {
                    System.setSecurityManager(new NoExitSecurityManager());
                }

                Class<?> groovyShellClass = classWrangler.getClass("groovy.lang.GroovyShell");
                GroovyShell shell = (GroovyShell) setupShell(groovyShellClass);
                // Execute each script independently and print out the results:
                validateMojo();
                // This check comes after validateMojo, so a bad action still runs the subclass
                // checks first; returning here still passes through finally.
                if (StringUtils.isEmptyOrNull(action) || (!action.equalsIgnoreCase("info") && !action.equalsIgnoreCase("exec"))) {
                    getLog().warn("Invalid action: " + action + ", support actions are **info** and **exec**");
                    return;
                }
                executeScripts(groovyShellClass, shell);
            } catch (ClassNotFoundException e) {
                throw new MojoExecutionException("Unable to get a Groovy class from classpath (" + e.getMessage() + "). " +
                        "Do you have Groovy as a compile dependency in your project or the plugin?", e);
            } catch (InvocationTargetException e) {
                throw new MojoExecutionException("Error occurred while calling a method on a Groovy class from classpath.", e);
            } catch (InstantiationException e) {
                throw new MojoExecutionException("Error occurred while instantiating a Groovy class from classpath.", e);
            } catch (IllegalAccessException e) {
                throw new MojoExecutionException("Unable to access a method on a Groovy class from classpath.", e);
            } finally {
                // Reset original SecurityManager:
                if (!allowSystemExits) {
                    System.setSecurityManager(sm);
                }
            }
        } else {
            getLog().error("Your Groovy version (" + classWrangler.getGroovyVersionString() + ") doesn't support script execution. " +
                    "The minimum version of Groovy required is " + minGroovyVersion + ". Skipping script execution.");
        }
    }

    /**
     * Sets up the shell with the provided properties.
     *
     * @param groovyShellClass The GroovyShell class.
     * @return The instantiated GroovyShell object.
     * @throws InvocationTargetException  If a method throws an exception.
     * @throws IllegalAccessException     If access to a method is denied.
     * @throws InstantiationException     If an error occurs while instantiating a class.
     * @throws ClassNotFoundException     If a class couldn't be found.
     */
    protected Object setupShell(Class<?> groovyShellClass) throws InvocationTargetException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        Object shell;

        // Insert the source encoding (if provided) into the CompilerConfiguration and then set that into the GroovyShell:
        if (sourceEncoding != null) {
            Class<?> compilerConfigurationClass = classWrangler.getClass("org.codehaus.groovy.control.CompilerConfiguration");
            Object compilerConfiguration = ReflectionUtils.invokeConstructor(ReflectionUtils.findConstructor(compilerConfigurationClass), new Object[0]);
            ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(compilerConfigurationClass, "setSourceEncoding", String.class), compilerConfiguration, sourceEncoding);
            shell = ReflectionUtils.invokeConstructor(ReflectionUtils.findConstructor(groovyShellClass, compilerConfigurationClass), compilerConfiguration);
        } else { // Otherwise instantiate the shell with default values:
            shell = ReflectionUtils.invokeConstructor(ReflectionUtils.findConstructor(groovyShellClass), new Object[0]);
        }

        // Fills the inherited properties map before it is bound into the shell.
        initializeProperties();

        // Insert the properties into the GroovyShell:
        Method setProperty = ReflectionUtils.findMethod(groovyShellClass, "setProperty", String.class, Object.class);
        // Either each property becomes its own script variable, or the whole map becomes one
        // variable named properties.
        if (bindPropertiesToSeparateVariables) {
            for (Object k : properties.keySet()) {
                ReflectionUtils.invokeMethod(setProperty, shell, k, properties.get(k));
            }
        } else {
            ReflectionUtils.invokeMethod(setProperty, shell, "properties", properties);
        }

        return shell;
    }

    protected void executeScripts(Class<?> groovyShellClass, GroovyShell shell) throws MojoExecutionException {

        // The goal's directory name: a subclass named Deploy reads scripts from SCRIPT_DIR/deploy.
        // With target app and action exec, the log line reads Executing mojo deploy:app:exec.
        String type = this.getClass().getSimpleName().toLowerCase();
        String msg = "Executing mojo " + type + ":";
        if (target != null) {
            msg = msg + target + ":" + action;
        } else {
            msg = msg + action;
        }
        getLog().info(msg);
        // When no script is found, this throws a RuntimeException that is not wrapped in a
        // MojoExecutionException.
        List<File> scripts = ScriptRepo.getScript(type, target);
        String groovyJar = null;
        try {
            // File path of the jar or directory that GroovyShell was loaded from, handed to
            // scripts through the session.
            groovyJar = groovyShellClass.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
        } catch (URISyntaxException e) {
            throw new MojoExecutionException("[" + this.getClass().getSimpleName() + "]: Failed to execute target:" + target + e.getMessage());
        }
        // Scripts receive the target as their action property, or the goal name when every script
        // runs.
        String comment = type;
        if (target != null) {
            comment = target;
        }
        if (action.equalsIgnoreCase("info")) {
            System.out.println(CYAN_BOLD + "Usage of " + type + " :" + RESET);
        }
        int j = 1;
        for (int i = 0; i < scripts.size(); i++) {
            // Set again before every script, so each one sees these values even if an earlier
            // script changed them.
            session.getUserProperties().setProperty("action", comment);
            session.getUserProperties().setProperty("groovyJar", groovyJar);
            File script = scripts.get(i);
            try {
                // Only the exact string exec evaluates the whole file. Any other action is called
                // as a method on the parsed script with a running number, so three scripts get 1,
                // 2 and 3.
                if (action.equals("exec")) {
                    Method evaluateFile = ReflectionUtils.findMethod(groovyShellClass, "evaluate", File.class);
                    ReflectionUtils.invokeMethod(evaluateFile, shell, script);
                } else {
                    shell.parse(script).invokeMethod(action, String.valueOf(j));
                    j++;
                }
            } catch (InvocationTargetException | IllegalAccessException | IOException | RuntimeException ex) {
                // Stops at the first failing script and names it without its suffix; later scripts
                // are not run.
                throw new MojoExecutionException("[" + this.getClass().getSimpleName() + "]: Failed to execute target: " + script.getName().replace(".groovy", ""), ex);
            }
        }
    }

    /**
     * Prints numbered usage for every script in a category. A failed directory walk leaves the
     * list empty, and a script whose call fails is skipped without using up a number.
     */
    protected void printInfo(GroovyShell shell, String category) {
        File dir = new File(ScriptRepo.SCRIPT_DIR, category);
        getLog().info(category + " mojo usage:");
        List<File> scripts = new ArrayList<>();
        try {
            scripts = Files.walk(dir.toPath(), 1).filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".groovy") && !p.getFileName().toString().toLowerCase().contains("util")).sorted().map(it -> it.toFile()).collect(Collectors.toList());
        } catch (Exception e) {
        }
        int j = 1;
        for (int i = 0; i < scripts.size(); i++) {
            try {
                shell.parse(scripts.get(i)).invokeMethod(action, String.valueOf(j));
                j++;
            } catch (Exception e) {
            }
        }
    }


    /**
     * Called by execute before the action check and before any script runs; a subclass throws here
     * to stop the goal.
     */
    public abstract void validateMojo() throws MojoExecutionException;
}
