/*
 * Lists the store's contact channels as tappable cards, grouped into a telephone section and an
 * others section, and opens the matching app when a card is tapped. onCreate sets the title,
 * preferring the name of the first navigation menu item whose redirect is CallCenter. It then
 * sorts the contacts by type and builds the telephone group before the others group. The boolean
 * returned by the telephone pass decides whether the others group shows its divider, so the first
 * group on screen is the one without a divider.
 */
package br.com.mibevel.base;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Contact;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.CustomMenuSection;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerService extends MibevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.label_customer_service));
        CustomMenu menu = StoreConfig.getInstance(this).getNavigationMenu();
        // The outer loop stops at the first section that had a match, so only the earliest
        // CallCenter item in menu order names the screen. With no match, the string resource stays
        // as the title.
        if(menu.getSections().size() > 0) {
            // Use the name of the first menu item with redirect type 15 as the title
            for(CustomMenuSection section : menu.getSections()) {
                boolean found = false;
                for(CustomMenuItem menuItem : section.getItems()) {
                    if(menuItem.getRedirect().getType() != Redirect.RedirectType.CallCenter)
                        continue;
                    setTitle(menuItem.getName());
                    found = true;
                    break;
                }
                if(found)
                    break;
            }
        }

        LinearLayout contactList = (LinearLayout)findViewById(R.id.contact_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<Contact> contacts = StoreConfig.INSTANCE.getContacts();
        // Without a contact list there is nothing to show, so the screen closes.
        if(contacts == null) {
            finish();
            return;
        }

        // Sorts in ascending type order, so cards in the others group follow openContact's
        // mapping: email, then WhatsApp, then Skype. Collections.sort is stable, so contacts of
        // equal type keep their relative order.
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact, Contact other) {
                return contact.getType() - other.getType();
            }
        });

        // The telephone pass always hides its own divider. If it adds no group, the others group
        // comes first and also hides its divider; otherwise the others group keeps it. For
        // example, a phone plus an email give a divider only above the others header.
        boolean hideDivider = !addTelephoneItems(contacts, contactList, inflater, true);
        addOthersItems(contacts, contactList, inflater, hideDivider);

        ToolbarColorizeHelper.colorizeToolbar(toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_custumer_service));
    }

    @Override
    protected void onPause() {
        super.onPause();

        ExternalApis.INSTANCE.dispose(this);
    }

    private void openContact(Contact contact) {
        // Types outside 0 to 3 match no case, so tapping such a card does nothing.
        switch (contact.getType()){
            case 0:
                sendDialIntent(contact.getValue());
                break;
            case 1:
                sendEmailIntent(new String[]{contact.getValue()}, "");
                break;
            case 2:
                sendWhatsAppIntent(contact.getValue());
                break;
            case 3:
                sendSkypeIntent(contact.getValue());
                break;
        }
    }

    /**
     * Inflates, titles, colours and attaches a group only when group is null, and otherwise
     * returns the existing group. Callers pass their last result back in, so each category gets
     * one header and a category with no contacts gets none.
     */
    private View createGroupIfNotExists(View group, LinearLayout parent, LayoutInflater inflater, String title, boolean hideDivider) {
        if (group == null) {
            group = inflater.inflate(R.layout.contact_group, parent, false);

            ((TextView) group.findViewById(R.id.contact_group_title)).setText(title);
            ((TextView) group.findViewById(R.id.contact_group_title)).setTextColor(
                    StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor()
            );

            if (hideDivider) {
                group.findViewById(R.id.contact_group_divider).setVisibility(View.GONE);
            }

            parent.addView(group);
        }

        return group;
    }

    private void fillFieldWithDatas(View field, Contact contact) {
        ((TextView) field.findViewById(R.id.contact_card_title)).setText(contact.getTitle());
        ((TextView) field.findViewById(R.id.contact_card_value)).setText(contact.getValue());
        ((TextView) field.findViewById(R.id.contact_card_description)).setText(contact.getDescription());
        // An empty description hides its text view instead of leaving a blank line.
        if(contact.getDescription().isEmpty()){
            field.findViewById(R.id.contact_card_description).setVisibility(View.GONE);
        }
        ((TextView) field.findViewById(R.id.contact_card_value)).setTextColor(
                StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor()
        );
    }

    private boolean addTelephoneItems(List<Contact> contacts, LinearLayout parent, LayoutInflater inflater, boolean hideDivider) {
        LinearLayout group = null;
        for (final Contact contact : contacts) {
            // Type 0 is a telephone contact
            if (contact.getType() == 0) {
                group = (LinearLayout) createGroupIfNotExists(group, parent, inflater, getString(R.string.contact_info_type_telefone), hideDivider);

                View field = inflater.inflate(R.layout.contact_card, group, false);
                fillFieldWithDatas(field, contact);
                field.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContact(contact);
                    }
                });

                group.addView(field);
            }
        }

        // True when at least one telephone card was added; onCreate uses this to choose the
        // divider.
        return (group != null);
    }

    private boolean addOthersItems(List<Contact> contacts, LinearLayout parent, LayoutInflater inflater, boolean hideDivider) {
        LinearLayout group = null;
        for (final Contact contact : contacts) {
            // Every non-zero type lands here, including types that openContact does not handle.
            if (contact.getType() != 0) {
                group = (LinearLayout) createGroupIfNotExists(group, parent, inflater, getString(R.string.contact_info_type_others), hideDivider);

                View field = inflater.inflate(R.layout.contact_card, group, false);
                fillFieldWithDatas(field, contact);
                field.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContact(contact);
                    }
                });

                group.addView(field);
            }
        }

        return (group != null);
    }

    private void sendDialIntent(String value) {
        Methods.dial(this, value);
    }

    private void sendSkypeIntent(String value) {
        // Uses an explicit Skype component when the client is installed; otherwise it sends the
        // user to the store page through Methods.
        if(Methods.isSkypeClientInstalled(this)) {
            Intent skyIntent = new Intent(Intent.ACTION_VIEW);
            skyIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
            skyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            skyIntent.setData(Uri.parse("skype:" + value + "?chat"));
            startActivity(skyIntent);
        } else {
            Methods.goToMarketSkype(this);
        }
    }

    private void sendWhatsAppIntent(String value) {
        try {
            String phone = PhoneNumberUtils.stripSeparators(value.replaceAll("[^0-9]", ""));
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", phone + "@s.whatsapp.net");
            startActivity(sendIntent);
        } catch (Exception e) {
            // Any failure, such as no activity for the explicit WhatsApp component, falls back to
            // the store page.
            Methods.goToMarketWhatsApp(this);
        }
    }

    /**
     * Generates a mailto intent and launches it (auto-resolve clients)
     * @param to - recipients
     * @param subject - subject
     */
    public void sendEmailIntent(String[] to, String subject){
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // Recipients are comma-joined into one mailto URI, so {"a@x", "b@y"} gives mailto:a@x,b@y.
        // openContact passes an empty subject, so no subject extra is added.
        sendIntent.setData(Uri.parse("mailto:" + TextUtils.join(",", to)));
        if(!TextUtils.isEmpty(subject))
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        /* start the mail client if one resolves, otherwise show a toast error */
        if(sendIntent.resolveActivity(getPackageManager())!=null)
            startActivity(sendIntent);
        else
            Toast.makeText(this,getResources().getString(R.string.toast_contact_no_email_client_found), Toast.LENGTH_LONG).show();
    }

}
