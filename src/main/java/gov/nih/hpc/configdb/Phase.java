package gov.nih.hpc.configdb;

/**
 * Phase defines the possible values of server phase in ConfigDB.
 */
public enum Phase {
	SERVICE_NODE,
	OTHER, B1, PHASE1, PHASE2, PHASE3, PHASE3_BUY_IN, PHASE2_BUY_IN;
}
