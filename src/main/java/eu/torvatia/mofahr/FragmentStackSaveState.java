/*
 * Holds a map from tab key to its fragment stack, given at construction and returned as the same
 * reference.
 */
package eu.torvatia.mofahr;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Stack;

public class FragmentStackSaveState {
	private final HashMap<String, Stack<Fragment>> mStacks;

	public FragmentStackSaveState(HashMap<String, Stack<Fragment>> stacks) {
		super();
		this.mStacks = stacks;
	}

	public HashMap<String, Stack<Fragment>> getStacks() {
		return mStacks;
	}
}
