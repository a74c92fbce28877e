/*
 * Declares the builtin goal, bound by default to the test-compile phase with test-scope
 * dependencies resolved; its work comes from Script.
 */
package io.github.valnonex.plugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

@Mojo(
        name = "builtin",
        defaultPhase = LifecyclePhase.TEST_COMPILE,
        requiresDependencyResolution = ResolutionScope.TEST,
        configurator = "include-project-test-dependencies",
        threadSafe = true
)
public class BuiltIn extends Script {
    /**
     * Empty hook, so any configuration passes.
     */
    @Override
    public void validateMojo() throws MojoExecutionException {
        //nothing to validate
    }
}
