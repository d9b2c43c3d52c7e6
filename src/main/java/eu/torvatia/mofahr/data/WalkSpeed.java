package eu.torvatia.mofahr.data;

/**
 * Three walking speeds, declared from slow to fast.
 */
public enum WalkSpeed {
	SLOW, NORMAL, FAST
}
