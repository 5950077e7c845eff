/*
 * Shows the addresses of one mail in sections and offers a contacts menu for each one. onCreate
 * copies the sender, the TO, CC and BCC lists, and the mail status from the fragment arguments.
 * onActivityCreated, which runs later, turns each list into rows through bindAddressList; it shows
 * BCC for sent mail and drafts, and the sender for any other status. Each row carries its
 * MailAddress as tag and a ContactPermissionClickListener. showAddressMenu builds the per-address
 * dialog and leaves menuItems, contactIds and contactFound on the fragment, where
 * openContactDetail later reads contactIds.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.type.MailStatus;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MailAddressFragment extends OverflowMenuBase {

    /** 表示用リスト. */
    List menuItems;

    /**
     * Sender, shown as a one-entry list only when the status is neither SENT nor DRAFT; it is null
     * when the arguments hold none.
     */
    private MailAddress fromAddress;

    /** 宛先(TO)の情報. */
    private List toList;

    /** 宛先(CC)の情報. */
    private List ccList;

    /** 宛先(BCC)の情報. */
    private List bccList;

    /** メール種別. */
    private MailStatus mailStatus;

    /** : コンタクト. */
    boolean contactFound;

    /** : ID. */
    List contactIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mail_address_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        View view = getView();
        // 宛先(TO)のエリアの処理
        LinearLayout toLayout = (LinearLayout) view.findViewById(R.id.mail_address_detail_to_lay);
        LinearLayout toListLayout = (LinearLayout) view.findViewById(R.id.mail_address_detail_to_list);

        // An empty list hides the whole section; rows are appended to listLayout.
        bindAddressList(toLayout, toListLayout, toList);

        // 宛先(CC)のエリアの処理
        LinearLayout ccLayout = (LinearLayout) view.findViewById(R.id.mail_address_detail_cc_lay);
        LinearLayout ccListLayout = (LinearLayout) view.findViewById(R.id.mail_address_detail_cc_list);

        bindAddressList(ccLayout, ccListLayout, ccList);

        // 差出人(From)のエリアの処理(一件のみなので、リストに無理やりセットすることとする
        if (mailStatus == MailStatus.SENT || mailStatus == MailStatus.DRAFT) {
            // 下書き、送信済はBCC
            LinearLayout bclayout = (LinearLayout) view.findViewById(R.id.mail_address_detail_bcc_lay);
            LinearLayout bclayoutList = (LinearLayout) view.findViewById(R.id.mail_address_detail_bcc_list);
            bindAddressList(bclayout, bclayoutList, bccList);
        } else {
            // 受信は
            List fromList = new LinkedList();
            // Any status other than SENT or DRAFT, including null, lands here. A null sender is
            // still added, and bindAddressList then skips it without drawing a row.
            fromList.add(fromAddress);
            LinearLayout fromLayout = (LinearLayout) view.findViewById(R.id.mail_address_detail_from_lay);
            LinearLayout fromListLayout = (LinearLayout) view.findViewById(R.id.mail_address_detail_from_list);

            bindAddressList(fromLayout, fromListLayout, fromList);
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 宛先を表示するために処理を行う。 <br>&nbsp;
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Arguments are read before super.onCreate. Without arguments every field stays null, so
        // mailStatus is null and the From branch is taken later.
        Bundle bundle1 = getArguments();
        if (bundle1 != null) {
            // 差出人
            fromAddress = (MailAddress) bundle1.getSerializable("TRANS_KEY_FROMS");
            // 宛先(to)
            toList = (List) bundle1.getSerializable("TRANS_KEY_TOS");
            // 宛先(cc)
            ccList = (List) bundle1.getSerializable("TRANS_KEY_CCS");
            // 宛先(bcc)
            bccList = (List) bundle1.getSerializable("TRANS_KEY_BCCS");
            mailStatus = (MailStatus) bundle1.getSerializable("TRANS_KEY_MAILTYPE");
        }
        super.onCreate(bundle);
    }

    /**
     * 各宛先にデータをセットし、表示するView上に表示する。 <br>
     * 
     * @param layout
     *            セクションのLayout
     * @param listLayout
     *            各行
     * @param addresses
     *            宛先情報
     */
    private void bindAddressList(LinearLayout layout, LinearLayout listLayout, List addresses) {
        // Layout生成
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // データが無い場合、そのViewを非表示する
        if (KunaiCommonUtil.isCollectionEmpty(addresses)) {
            // GONE hides the section header together with its row area and frees their space.
            layout.setVisibility(View.GONE);
        } else {
            View itemView = null;
            for (int i = 0; i < addresses.size(); i++) {
                // Null entries are skipped but still count in the size, so if the last entry is
                // null, the last drawn row keeps its divider.
                MailAddress address = (MailAddress) addresses.get(i);
                if (address != null) {
                    // Inflated without a parent; the row is attached by addView below.
                    itemView = inflater.inflate(R.layout.mail_address_detail_item, null);
                    itemView.setClickable(true);
                    // The row's MailAddress is stored as its tag, and each row gets its own new
                    // listener.
                    itemView.setTag(address);
                    // タイトルエリア
                    TextView titleView = (TextView) itemView.findViewById(R.id.mail_address_detail_item_name);
                    titleView.setText(address.getDisplayName());
                    // 行のセパレータエリア
                    View divider = itemView.findViewById(R.id.mail_address_detail_item_sep);
                    // 最終行の場合
                    if (i == addresses.size() - 1) {
                        // 最終行のセパレータを非表示
                        divider.setVisibility(View.GONE);
                    }
                    // クリックリスナー設定
                    itemView.setOnClickListener(new ContactPermissionClickListener(this));
                    listLayout.addView(itemView);
                }
            }

            // VISIBLE is set even when every entry was null and no row was added.
            layout.setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void populateItems(List items) {
        // Adds a single TextItem with the screen title to the given list.
        items.add(new TextItem(R.string.mail_adress_detail_title));
    }

    /**
     * 登録済みの連絡先の詳細を表示する。
     */
    static void openContactDetail(MailAddressFragment fragment, MailAddress address) {
        // Builds the contact URI by appending the first entry of contactIds, as left by
        // showAddressMenu, so that list must be non-empty when this runs.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(fragment.contactIds.get(0))));
        fragment.startActivity(intent);
    }

    /**
     * 連絡先の新規登録画面を表示する。
     */
    static void addContact(MailAddressFragment fragment, MailAddress address) {
        // Opens the contact insert screen with the address values placed in the extras named here.
        Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra("email", address.getDisplayName());
        intent.putExtra("name", address.getEmail());
        intent.putExtra("data2", 2);
        fragment.startActivity(intent);
    }

    /**
     * 宛先に対する操作メニューを表示する。
     */
    static void showAddressMenu(MailAddressFragment fragment, MailAddress address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity())
                .setIcon(R.drawable.common_dialog_items).setTitle(address.getDisplayName());
        fragment.menuItems = new ArrayList();
        // The h.e result for the display name is kept on the fragment. Whether it is empty decides
        // the first menu entry and contactFound.
        fragment.contactIds = androidx.core.app.h.e(fragment.getActivity(), address.getDisplayName());
        // 連絡先に登録済みかどうかでメニューを切り替える
        if (KunaiCommonUtil.isCollectionEmpty(fragment.contactIds)) {
            fragment.contactFound = false;
            fragment.menuItems.add(fragment.getString(R.string.mail_adress_detail_menu_add));
        } else {
            fragment.contactFound = true;
            fragment.menuItems.add(fragment.getString(R.string.mail_adress_detail_menu_detail));
        }
        // The create entry is always second, so the menu always has exactly two items.
        fragment.menuItems.add(fragment.getString(R.string.mail_adress_detail_menu_create));
        List items = fragment.menuItems;
        // Checked item -1 leaves no row preselected. A selection goes to AddressBookDialogListener
        // and the cancel button to NoOpDialogClickListener.
        builder.setSingleChoiceItems(new ArrayAdapter(fragment.getActivity(), android.R.layout.select_dialog_item,
                items.toArray(new String[items.size()])), -1, new AddressBookDialogListener(fragment, address))
                .setNegativeButton(R.string.cancel, new NoOpDialogClickListener(fragment)).create().show();
    }
}
