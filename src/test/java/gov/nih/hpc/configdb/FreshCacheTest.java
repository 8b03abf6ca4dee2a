package gov.nih.hpc.configdb;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The record cache is static, so this runs in a JVM of its own (the pom's surefire reuseForks is
 * false), where no client has loaded a host yet.
 */
public class FreshCacheTest {

	/**
	 * No host is cached yet here, so isHypervisor by name must load vmh01 itself.
	 */
	@Test
	public void isHypervisorByNameLoadsTheHost() throws Exception {
		assertTrue(ConfigDbReadOnlyImplTest.client().isHypervisor("vmh01"));
	}
}
