/*
 * Builds the mail search form and turns the user's choices into a MailSearchOptions. onCreate
 * reads the account, target and folder settings from the arguments before the base class runs.
 * onActivityCreated then loads the target, period and item name arrays and sets the defaults: the
 * first period, with only the first item checked. It also fills the account area from MailStore,
 * either with every stored account or with the one given. The dialogs opened by showTargetDialog,
 * showPeriodDialog and showItemsDialog hand this fragment to their listeners, and the fields that
 * hold the choices are package-visible.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.constant.Granularity;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.mail.model.MailEnvelope;
import com.cybozu.kunailite.mail.model.MailSearchOptions;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

/**
 * Allows the user to search for a word.
 */
public class MailSearchFragment extends OverflowMenuBase {
	/**
	 * This is the account id from the arguments; it stays null when no arguments were given.
	 */
	private String accountId;
	// Shows the target name
	TextView targetText;
	// Shows the period name
	TextView periodText;
	// Shows the search items
	TextView itemsText;
	// The target list
	String[] targetNames;
	// The period list
	String[] periodNames;
	// The period type list
	int[] periodValues;
	// The search items list
	private String[] itemNames;
	// The account list
	private String[] accountNames;
	/**
	 * This is filled only when accountFixed is true, and one account box is added to
	 * accountsContainer for each entry.
	 */
	private List accounts;
	// The check box on search items
	boolean[] selectedItems;
	// The target selected
	int targetType = 0;
	// The period selected
	int periodIndex = 0;
	/**
	 * This is set from h.e on accountId in onActivityCreated. It picks which account block runs
	 * there and whether createSearchCondition searches all accounts.
	 */
	boolean accountFixed;
	/**
	 * This is copied from accountId only when accountFixed is false; createSearchCondition sets it
	 * as the mailbox in that case.
	 */
	String fixedAccountId;
	EditText searchText;
	private Button searchButton;
	private RelativeLayout accountLayout;
	private ImageView accountSelectButton;
	private RelativeLayout targetLayout;
	private ImageView targetSelectButton;

	private RelativeLayout periodLayout;

	private RelativeLayout itemsLayout;
	private boolean targetSelectable;
	private LinearLayout accountsContainer;
	private View accountBox;
	/**
	 * This is the folder id from the arguments. createSearchCondition passes it to setSender
	 * unless targetType is 2 or h.e returns true for it.
	 */
	String thisFolderId;

	// Shows the dialog to check the search items
	void showItemsDialog() {
		// setMultiChoiceItems shows the current selectedItems as checked, so the dialog opens on
		// the present selection.
		new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items)
				.setTitle(R.string.mail_search_item)
				.setMultiChoiceItems(R.array.mail_search_Item, selectedItems,
						new SearchItemCheckListener(this))
				.setPositiveButton(R.string.ok, new SearchConditionDialogListener(this))
				.setNegativeButton(R.string.cancel, new NoOpClickListener(this))
				.create().show();
	}

	// Builds the search condition from the current selections
	MailSearchOptions createSearchCondition() {
		MailSearchOptions condition = new MailSearchOptions();
		if (this.accountFixed) {
			condition.setSearchAllAccounts(true);
		} else {
			condition.setMailbox(this.fixedAccountId);
			condition.setSearchAllAccounts(false);
		}
		condition.setKeyword(searchText.getText().toString());
		// Any targetType other than 0 turns on subfolder search.
		condition.setSearchSubFolders(targetType != 0);
		if (targetType != 2 && !h.e(thisFolderId)) {
			condition.setSender(thisFolderId);
		}
		// The six flags follow the order of the item names, with indexes 0 to 5 for title, body,
		// from, to, cc and bcc. selectedItems must hold at least six entries or these lines throw
		// ArrayIndexOutOfBoundsException.
		condition.setTitleSearch(selectedItems[0]);
		condition.setBodySearch(selectedItems[1]);
		condition.setFromSearch(selectedItems[2]);
		condition.setToSearch(selectedItems[3]);
		condition.setCcSearch(selectedItems[4]);
		condition.setBccSearch(selectedItems[5]);
		String now = KunaiCommonUtil.formatDateMillis(System.currentTimeMillis(),
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Index 0 starts 7 days ago. A positive index passes periodValues[index] to getPeriodStartMillis
		// in months. A negative index gives a range that starts and ends at now.
		int period = periodIndex;
		// Example: periodIndex 2 with periodValues[2] equal to 3 passes 3 and Granularity.MONTH to
		// getPeriodStartMillis and formats the millis it returns. periodValues is loaded in
		// onActivityCreated, so this must not run before then.
		condition.setAccountName(period == 0 ? KunaiCommonUtil.formatDateAfterDays(-7,
				"yyyy-MM-dd'T'HH:mm:ss'Z'")
				: period > 0
						? KunaiCommonUtil.formatDateMillis(KunaiCommonUtil.getPeriodStartMillis(
								periodValues[period], Granularity.MONTH),
								"yyyy-MM-dd'T'HH:mm:ss'Z'")
						: now);
		condition.setFolder(now);
		return condition;
	}

	// Return the search item string
	final String joinSelectedItems() {
		// Joins the names of checked items with newlines. For example, names {Title, Body, From}
		// with checks {true, false, true} give "Title\nFrom", and with nothing checked it returns
		// an empty string. selectedItems must be at least as long as itemNames.
		StringBuffer sb = new StringBuffer();
		int i;
		int selectedCount = 0;

		for (i = 0; i < itemNames.length; i++) {
			if (selectedItems[i] == true) {
				// The separator goes before every name except the first, so there is no leading or
				// trailing newline.
				if (selectedCount >= 1) {
					sb.append("\n");
				}
				sb.append(itemNames[i]);
				selectedCount++;
			}
		}
		return sb.toString();
	}

	// Shows the dialog to choose the search period
	void showPeriodDialog() {
		// The current periodIndex is preselected, and Cancel goes to NoopDialogListener.
		new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items)
				.setTitle(R.string.mail_search_period)
				.setSingleChoiceItems(R.array.mail_search_period, periodIndex,
						new SearchRangeClickListener(this))
				.setNegativeButton(R.string.cancel, new NoopDialogListener(this))
				.create().show();
	}

	@Override
	public void populateItems(List items) {
		// Adds the search title text item to the list the base class supplies.
		items.add(new TextItem(R.string.mail_title_search));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This runs before onActivityCreated, which reads the views cached here. It also wires the
		// target, period and items rows and the search button to their listeners.
		accountLayout = (RelativeLayout) view
				.findViewById(R.id.mail_search_account_layout);
		accountSelectButton = (ImageView) view
				.findViewById(R.id.mail_search_account_select_button);
		accountsContainer = (LinearLayout) view
				.findViewById(R.id.mail_search_accounts);
		searchText = (EditText) view.findViewById(R.id.mail_search_text);
		targetLayout = (RelativeLayout) view
				.findViewById(R.id.mail_search_target_layout);
		targetText = (TextView) view.findViewById(R.id.mail_search_target);
		targetSelectButton = (ImageView) view
				.findViewById(R.id.mail_search_target_button);
		targetLayout.setOnClickListener(new SearchResetClickListener(this));
		periodLayout = (RelativeLayout) view
				.findViewById(R.id.mail_search_period_layout);
		periodText = (TextView) view.findViewById(R.id.mail_search_period);
		periodLayout.setOnClickListener(new FilterClickListener(this));
		itemsLayout = (RelativeLayout) view
				.findViewById(R.id.mail_search_items_layout);
		itemsText = (TextView) view.findViewById(R.id.mail_search_items);
		itemsLayout.setOnClickListener(new SearchRefreshClickListener(this));
		searchButton = (Button) view.findViewById(R.id.mail_btn_search);
		searchButton.setOnClickListener(new SearchExecuteClickListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate, so these fields are set before the base
		// class's own creation runs.
		Bundle extras = getArguments();
		if (extras != null) {
			// Account
			this.accountId = extras
					.getString("MAIL_SEARCH_ACCOUNT_ID");
			// Target selectable
			this.targetSelectable = extras.getBoolean(
					"MAIL_SEARCH_TARGET_SELECTABLE", false);
			// This folder id
			this.thisFolderId = extras
					.getString("MAIL_SEARCH_THIS_FOLDER_ID");
			// targetType indexes targetNames in onActivityCreated, so it must fall within that
			// array; when absent it defaults to 0.
			this.targetType = extras.getInt(
					"MAIL_SEARCH_TARGET_DEFAULT_TYPE", 0);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Get the period string list
		periodNames = getResources().getStringArray(R.array.mail_search_period);
		periodValues = getResources().getIntArray(R.array.mail_search_period_value);
		// Get the target string list
		targetNames = getResources().getStringArray(R.array.mail_search_target);
		// Get the search item string list
		itemNames = getResources().getStringArray(R.array.mail_search_Item);
		// The default target
		targetText.setText(targetNames[targetType]);
		// The default period
		periodText.setText(periodNames[periodIndex]);
		// The default checked item
		selectedItems = new boolean[itemNames.length];
		for (int i = 0; i < selectedItems.length; i++) {
			selectedItems[i] = false;
		}
		selectedItems[0] = true;
		itemsText.setText(joinSelectedItems());
		// The result of h.e decides between listing every stored account and showing only the
		// account from the arguments.
		this.accountFixed = h.e(this.accountId);
		if (this.accountFixed) {
			LayoutInflater inflater = LayoutInflater.from(this.getActivity());
			accountSelectButton.setVisibility(View.GONE);
			accountSelectButton.setClickable(false);
			accountSelectButton.setFocusable(false);
			accountLayout.setClickable(false);
			accountLayout.setFocusable(false);
			// Each stored account gets its title in accountNames and its own box, inflated with a
			// null parent and added to accountsContainer; accountBox ends up pointing at the last
			// box.
			try {
				MailStore blStore = new MailStore(this.getActivity());
				this.accounts = blStore.getAccounts();
				this.accountNames = new String[accounts.size()];
				for (int i = 0; i < accountNames.length; i++) {
					this.accountNames[i] = ((MailEnvelope) accounts.get(i))
							.getTitle();
					this.accountBox = inflater.inflate(
							R.layout.mail_search_account_box, null);
					((TextView) accountBox
							.findViewById(R.id.mail_search_account_content))
							.setText(((MailEnvelope) accounts.get(i))
									.getTitle());
					this.accountsContainer.addView(accountBox);
				}
			} catch (KunaiException e) {
				// A failed load shows the exception's dialog and leaves the account area filled
				// only as far as it got.
				e.buildDialog(this.getActivity()).show();
			}
		} else {
			this.fixedAccountId = this.accountId;
			// Here the select button is made INVISIBLE, which keeps its layout space, while the
			// other branch uses GONE.
			accountSelectButton.setVisibility(View.INVISIBLE);
			accountSelectButton.setClickable(false);
			accountSelectButton.setFocusable(false);
			accountLayout.setClickable(false);
			LayoutInflater inflater = LayoutInflater.from(this.getActivity());
			try {
				MailStore mailStore = new MailStore(this.getActivity());
				MailEnvelope mailAccount = mailStore
						.getAccount(this.accountId);
				this.accountBox = inflater.inflate(
						R.layout.mail_search_account_box, null);
				((TextView) accountBox
						.findViewById(R.id.mail_search_account_content))
						.setText(mailAccount.getTitle());
				this.accountsContainer.addView(accountBox);
			} catch (KunaiException e) {
				e.buildDialog(this.getActivity()).show();
			}
		}
		// Without target selection, the target row keeps showing the default but cannot be
		// clicked.
		if (!this.targetSelectable) {
			targetSelectButton.setVisibility(View.INVISIBLE);
			targetSelectButton.setClickable(false);
			targetSelectButton.setFocusable(false);
			targetLayout.setClickable(false);
		}
		super.onActivityCreated(savedInstanceState);
	}

	// Shows the dialog to choose the search target
	void showTargetDialog() {
		// The current targetType is preselected; a choice goes to SingleChoiceListener and Cancel
		// goes to NoOpChoiceListener.
		new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items)
				.setTitle(R.string.mail_search_target)
				.setSingleChoiceItems(R.array.mail_search_target, targetType,
						new SingleChoiceListener(this))
				.setNegativeButton(R.string.cancel, new NoOpChoiceListener(this))
				.create().show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with attachToRoot set to false because the fragment manager adds
		// the returned view to the container itself.
		return inflater.inflate(R.layout.mail_search, container, false);
	}
}
