/*
 * Builds the account-chooser intent by handing every argument except context to
 * AccountManager.newChooseAccountIntent.
 */
package com.ralravel.zalo.zalosdk.net.frakbot.accounts.chooser;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The account chooser: the platform's own chooser screen, whose result carries
 * AccountManager.KEY_ACCOUNT_NAME.
 */
public class AccountChooser {
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions,
			Context context) {
		// The arguments keep their order, so allowableAccounts and allowableAccountTypes limit
		// which accounts are offered, and alwaysPromptForAccount shows the screen even when only
		// one account matches.
		return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes,
				alwaysPromptForAccount, descriptionOverrideText, addAccountAuthTokenType, addAccountRequiredFeatures,
				addAccountOptions);
	}
}
