package com.weltatro.locationdetector.lib.commands;

import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * Command that opens the action bar tab with the given text.
 */
public class GotoTabCommandImpl implements Command {

	private int textId;

	public GotoTabCommandImpl(int textId) {
		this.textId = textId;
	}

	@Override
	public void execute() {
		ActionBarTabManager.getInstance().switchToTab(textId);
	}
}
