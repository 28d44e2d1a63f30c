/*
 * Robolectric tests that drive the customer-service settings screen against the backend started by
 * TestSupport, checking both what the form rows show and what the backend's settings JSON holds
 * afterwards. Each test signs in, then calls openSettings, which waits until the dispatch row
 * shows its loaded label. Tests then tap rows; pick drives a rule picker activity by hand and
 * feeds its result back to the settings screen. The last test also hosts the chat tab through
 * ChatHost and listens on the default EventBus, following the order-notice switch through to the
 * conversation list.
 */
package com.evtevia.shopassistant.chat;

import android.app.Activity;
import android.view.View;

import com.easy.module.customerview.form.FormLayout;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.event.chat.NewOrderNoticeSwitchEvent;
import com.evtevia.shopassistant.module.chat.ChatCustomerSettingActivity;
import com.evtevia.shopassistant.module.chat.CustomerDispatchRuleActivity;
import com.evtevia.shopassistant.module.chat.NavChatFragment;
import com.evtevia.shopassistant.module.chat.QueueRuleSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Store;

import static com.evtevia.shopassistant.chat.ChatHost.shown;
import static com.evtevia.shopassistant.chat.ChatHost.text;
import static com.evtevia.shopassistant.chat.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer-service settings, dispatch and queue rules. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {
    /**
     * The Store returned by this test's own startBackend call; its settings() JSON is where the
     * screen's saves are checked.
     */
    private Store store;
    /**
     * Set only by openSettings, and form reads from it, so openSettings must run before any form
     * lookup.
     */
    private ChatCustomerSettingActivity screen;

    @Before
    public void setUp() {
        // The backend is started before signing in, and each test keeps the Store from its own
        // call.
        store = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never call ChatHost.host.
        ChatHost.close();
    }

    private FormLayout form(int id) {
        return screen.findViewById(id);
    }

    /**
     * Reads one integer from the "assign" object of the stored settings; Gson returns null for an
     * absent key, so a missing key fails here with a NullPointerException.
     */
    private int assign(String key) {
        return store.settings().getAsJsonObject("assign").get(key).getAsInt();
    }

    private void openSettings() {
        screen = Robolectric.buildActivity(ChatCustomerSettingActivity.class).setup().get();
        // Assertions read the rows only after the dispatch row shows this label, so they never see
        // the screen before its settings arrive.
        waitFor(() -> "接待余量模式".equals(form(R.id.formDispatchRules).getDescText()));
    }

    /** Opens the rule picker from its row, taps the choice (0 = none: back), hands the result back. */
    private void pick(int rowId, Class<? extends Activity> picker, int choiceId) {
        // The click must start the picker for a result; getNextStartedActivityForResult consumes
        // that start, so each pick sees only its own.
        form(rowId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // The picker is built from the same intent the screen sent, so it gets the screen's
        // extras; rulePickerShowsTheCurrentRule relies on this.
        Activity p = Robolectric.buildActivity(picker, started.intent).setup().get();
        // A choiceId of 0 means leaving with back, without choosing.
        if (choiceId == 0) p.onBackPressed();
        else p.findViewById(choiceId).performClick();
        assertTrue(p.isFinishing());
        // Robolectric matches the started intent to its request code, so the screen's
        // onActivityResult gets the code it used, with the picker's result code and data.
        shadowOf(screen).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void settingsShowTheStandInsValuesAndRulePickersStoreTheirChoice() {
        openSettings();
        assertEquals("等待优先", form(R.id.formQueueRule).getDescText());
        assertTrue(form(R.id.formSelectCustomer).getSwitchSelected());
        assertTrue(form(R.id.formRecentContact).getSwitchSelected());
        assertTrue(form(R.id.formReceiveWechat).getSwitchSelected());
        assertTrue(form(R.id.formNewOrder).getSwitchSelected());

        pick(R.id.formDispatchRules, CustomerDispatchRuleActivity.class, R.id.lin_average);
        assertEquals("平均分配模式", form(R.id.formDispatchRules).getDescText());
        // The save reaches the store later than the row updates, so this is polled; the average
        // choice is stored as rule 1.
        waitFor(() -> assign("rule") == 1);

        pick(R.id.formQueueRule, QueueRuleSettingActivity.class, R.id.lin_newest_first);
        assertEquals("最新优先", form(R.id.formQueueRule).getDescText());
        waitFor(() -> assign("queue") == 1);

        // leaving a picker without a choice changes nothing
        pick(R.id.formDispatchRules, CustomerDispatchRuleActivity.class, 0);
        assertEquals("平均分配模式", form(R.id.formDispatchRules).getDescText());
        // The rule is asserted directly after this, not waited for, because a wait for 1 would
        // pass whether or not anything was sent.
        waitFor(() -> true);
        assertEquals(1, assign("rule"));
    }

    @Test
    public void rulePickerShowsTheCurrentRule() {
        // Set in the store before opening, so the screen loads queue 1 and the picker receives it
        // through its intent.
        store.settings().getAsJsonObject("assign").addProperty("queue", 1);
        openSettings();
        form(R.id.formQueueRule).performClick();
        QueueRuleSettingActivity p = Robolectric.buildActivity(QueueRuleSettingActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        // text reads the radio icon's text inside each option row; the wait-first row must show
        // unchecked and newest-first checked.
        assertEquals(p.getString(R.string.radio_unchecked), text(p.findViewById(R.id.iconRadioWaitFirst), R.id.icon_radio));
        assertEquals(p.getString(R.string.radio_checked), text(p.findViewById(R.id.iconRadioNewestFirst), R.id.icon_radio));
    }

    @Test
    public void appointedCustomerSwitchIsShownAndSentInverted() {
        openSettings();
        FormLayout appoint = form(R.id.formAppointCustomer);
        assertTrue(appoint.getSwitchSelected()); // not_bind_customer 0
        // Each click flips the switch, and the stored value is its inverse: off gives
        // not_bind_customer 1, on gives 0.
        appoint.performClick();
        waitFor(() -> assign("not_bind_customer") == 1);
        appoint.performClick();
        waitFor(() -> assign("not_bind_customer") == 0);
    }

    /**
     * Keeps the last NewOrderNoticeSwitchEvent; open stays null until one arrives, so the waits
     * can tell no event apart from false.
     */
    public static class SwitchSpy {
        Boolean open;

        @Subscribe
        public void on(NewOrderNoticeSwitchEvent e) {
            open = e.isOpen;
        }
    }

    @Test
    public void orderNoticeSwitchIsStoredAndShowsOrHidesTheConversationListRow() {
        NavChatFragment desk = ChatHost.host();
        // The tab's first child fragment is taken as the conversation list, so the wait is for the
        // list to exist.
        waitFor(() -> !desk.getChildFragmentManager().getFragments().isEmpty());
        View list = desk.getChildFragmentManager().getFragments().get(0).getView();
        // The order-notice row must be visible with an unread count of 2 before switching, so its
        // hiding later is a real change.
        waitFor(() -> shown(list, R.id.relOrderNotice) && "2".equals(text(list, R.id.txtUnReadCount)));
        SwitchSpy spy = new SwitchSpy();
        // The spy is registered before the switch is clicked. The finally block unregisters it, so
        // a failed wait does not leave it on the default bus.
        EventBus.getDefault().register(spy);
        try {
            openSettings();
            form(R.id.formNewOrder).performClick();
            // Both the stored order_notice and the event must arrive; either alone does not end
            // the wait.
            waitFor(() -> store.settings().getAsJsonObject("system").get("order_notice").getAsInt() == 0
                    && Boolean.FALSE.equals(spy.open));
            waitFor(() -> !shown(list, R.id.relOrderNotice));

            form(R.id.formNewOrder).performClick();
            waitFor(() -> Boolean.TRUE.equals(spy.open) && shown(list, R.id.relOrderNotice));
            // The wait covered the event and the row; the stored value is checked once both hold.
            assertEquals(1, store.settings().getAsJsonObject("system").get("order_notice").getAsInt());
        } finally {
            EventBus.getDefault().unregister(spy);
        }
    }
}
