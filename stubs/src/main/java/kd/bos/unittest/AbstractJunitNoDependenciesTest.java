// Stand-in for the Cosmic platform's base of unit tests that need no running platform (kd.bos): JUnit's assertions.
package kd.bos.unittest;

import org.junit.Assert;

public abstract class AbstractJunitNoDependenciesTest extends Assert {
}
