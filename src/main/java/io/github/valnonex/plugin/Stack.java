/*
 * Declares the stack goal, run by default in the compile phase with test-scope dependencies
 * resolved; its behaviour comes from Script and no configuration is rejected.
 */
package io.github.valnonex.plugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

@Mojo(
        name = "stack",
        defaultPhase = LifecyclePhase.COMPILE,
        requiresDependencyResolution = ResolutionScope.TEST,
        configurator = "include-project-test-dependencies",
        threadSafe = true
)
public class Stack extends Script {
    /**
     * Set from the entity property, e.g. -Dentity=Order; null when absent.
     */
    @Parameter(property = "entity")
    protected String entity;

    @Override
    public void validateMojo() throws MojoExecutionException {
        //nothing to validate
    }
}
