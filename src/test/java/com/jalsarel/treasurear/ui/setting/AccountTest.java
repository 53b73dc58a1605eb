/*
 * Robolectric tests of the settings tab and the account screens against the game server: what the
 * tab shows before login, for a player and for an admin, editing profile fields, picking and
 * uploading a head picture, logging out, the QR name card, and sending advice. showSettings
 * launches the app, opens the settings tab and keeps its view in settings. openEditor clicks a row
 * in that view, so it needs showSettings first. edit drives the text dialog the editor starts, and
 * serverUser reads the user back from the server to confirm saved values.
 */
package com.jalsarel.treasurear.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalsarel.treasurear.GameServerTest;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.widget.InputDialogActivity;
import com.jalsarel.treasurear.ui.widget.InputDialogSelectActivity;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.webserverar.command.CmdGetUserInfo;
import com.jalsarel.webserverar.model.AdviseInfo;
import com.jalsarel.webserverar.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountTest extends GameServerTest {

    /**
     * Set by showSettings and read by openEditor and the tests. It stays the same view across
     * launcher pause and resume.
     */
    private View settings;

    private void showSettings() {
        launch();
        activity.findViewById(R.id.txtSettingTab).performClick();
        waitFor("the settings tab", () -> fragment(activity, SettingFragment.class) != null);
        settings = fragment(activity, SettingFragment.class).getView();
    }

    private ActivityController<UserEditorActivity> openEditor() {
        settings.findViewById(R.id.loPeople).performClick();
        // Builds the editor from the intent the click just started, with its full lifecycle run.
        return Robolectric.buildActivity(UserEditorActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static UserInfo serverUser() throws Exception {
        // Asks the server for the current user, so a test can check that edits were stored there
        // and not only shown.
        return CmdGetUserInfo.parseResult(JSonUtil.parseJSonResultString(send(new CmdGetUserInfo())));
    }

    /** Types into the editing dialog that the editor started and saves it with the action bar's button. */
    private static Activity edit(Activity editor, int row, String value) {
        editor.findViewById(row).performClick();
        // The dialog is built from the editor's last started intent, so the row click must come
        // right before it.
        Activity dialog = Robolectric.buildActivity(InputDialogActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) dialog.findViewById(R.id.content)).setText(value);
        dialog.getActionBar().getCustomView().findViewById(R.id.txtAction).performClick();
        // Returns the dialog so the caller can wait for it to finish or check that it stayed open.
        return dialog;
    }

    @Test
    public void settingsFollowTheLoginAndTheRole() throws Exception {
        showSettings();
        // Before login the not-logged-in layout shows and the profile row is hidden. Clicking the
        // layout opens LoginActivity.
        assertTrue(settings.findViewById(R.id.loNotLogin).isShown());
        assertFalse(settings.findViewById(R.id.loPeople).isShown());
        settings.findViewById(R.id.loNotLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        logIn(ANN);
        // Pausing and resuming the launcher makes the settings tab refresh to the newly logged-in
        // user.
        launcher.pause().resume();
        assertFalse(settings.findViewById(R.id.loNotLogin).isShown());
        assertEquals("Ann", ((TextView) settings.findViewById(R.id.txtUserName)).getText().toString());
        // The admin row shows only for the admin account.
        assertFalse(settings.findViewById(R.id.loAdmin).isShown());

        logIn(ADMIN);
        launcher.pause().resume();
        assertEquals("管理员", ((TextView) settings.findViewById(R.id.txtUserName)).getText().toString());
        assertTrue(settings.findViewById(R.id.loAdmin).isShown());
    }

    @Test
    public void editsAreSavedOnTheServerAndShownOnReturn() throws Exception {
        logIn(ANN);
        showSettings();
        ActivityController<UserEditorActivity> editor = openEditor();
        assertEquals("Ann", textOf(editor.get(), R.id.txtNickName));
        assertEquals("女", textOf(editor.get(), R.id.txtGender));

        // The server rejects a nickname that is already taken. The toast shows, the dialog stays
        // open, and the editor keeps the old name even after a resume.
        Activity dialog = edit(editor.get(), R.id.loNickName, "Bob");
        waitFor("the taken-nickname message", () -> "昵称已被占用".equals(latestToast()));
        assertFalse(dialog.isFinishing());
        editor.pause().resume();
        assertEquals("Ann", textOf(editor.get(), R.id.txtNickName));
        ((EditText) dialog.findViewById(R.id.content)).setText("Annie");
        dialog.getActionBar().getCustomView().findViewById(R.id.txtAction).performClick();
        waitFor("the saved nickname", dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // edit returns the dialog, and the method reference waits on that dialog finishing.
        waitFor("the saved mail", edit(editor.get(), R.id.loMail, "annie@example.com")::isFinishing);
        waitFor("the saved sign", edit(editor.get(), R.id.loSign, "新签名")::isFinishing);

        editor.get().findViewById(R.id.loGender).performClick();
        Activity select = Robolectric.buildActivity(InputDialogSelectActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
        assertTrue(select.findViewById(R.id.imgOption3).isShown());
        // Option 2 is saved as gender 1 on the server and shown as 男, as the checks below confirm.
        select.findViewById(R.id.cOption2).performClick();
        waitFor("the saved gender", select::isFinishing);

        // A pause and resume reloads the editor, so these checks read what was saved.
        editor.pause().resume();
        assertEquals("Annie", textOf(editor.get(), R.id.txtNickName));
        assertEquals("annie@example.com", textOf(editor.get(), R.id.txtMail));
        assertEquals("新签名", textOf(editor.get(), R.id.txtSign));
        assertEquals("男", textOf(editor.get(), R.id.txtGender));
        UserInfo saved = serverUser();
        assertEquals("Annie", saved.getUiNickName());
        assertEquals("annie@example.com", saved.getUiMail());
        assertEquals("新签名", saved.getUiSign());
        assertEquals(1, saved.getUiGender().intValue());

        // a save the server can't take says so, and the dialog stays open
        answerEveryRequestWith(500, "");
        Activity failed = edit(editor.get(), R.id.loSign, "再改");
        waitFor("the network message", () -> text(R.string.noSignal).equals(latestToast()));
        assertFalse(failed.isFinishing());
        // Clears the earlier no-signal toast, so the gender check below can match only a new one.
        ShadowToast.reset();
        editor.get().findViewById(R.id.loGender).performClick();
        select = Robolectric.buildActivity(InputDialogSelectActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
        select.findViewById(R.id.cOption1).performClick();
        waitFor("the gender's network message", () -> text(R.string.noSignal).equals(latestToast()));
        assertFalse(select.isFinishing());

        // back closes the editor behind its mask
        editor.get().getActionBar().getCustomView().findViewById(R.id.imgBack).performClick();
        waitFor("the editor to close", editor.get()::isFinishing);
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        logIn(ANN);
        showSettings();
        UserEditorActivity editor = openEditor().get();
        // The view has a measured size under the configured screen qualifiers.
        assertTrue(editor.findViewById(R.id.imgHead).getWidth() > 0);
        // the camera app is told to write into the temp folder, which is there
        editor.findViewById(R.id.imgHead).performClick();
        shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // The camera intent carries the output file in EXTRA_OUTPUT. Its parent folder must
        // already exist for the camera app to write there.
        Uri photo = shadowOf(editor).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(photo.getPath()).getParentFile().isDirectory());

        editor.findViewById(R.id.imgHead).performClick();
        shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery and the crop app answer
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Feeds the gallery's answer back to the editor, which then starts the crop action on the
        // picked content URI.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop app's answer carries a 200×200 bitmap in the "data" extra, which the editor
        // saves and uploads.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        waitFor("the upload", () -> TreasureApplication.getInstance().getUserInfo().getUiHeadUrl() != null);
        String headUrl = TreasureApplication.getInstance().getUserInfo().getUiHeadUrl();
        assertEquals(headUrl, serverUser().getUiHeadUrl());
        // The saved upload file must match, byte for byte, what the server serves at its base URL
        // plus "/" plus the new head path.
        File sent = new File(TreasureApplication.getInstance().getTempDir(), "HeadImage.jpg");
        try (InputStream served = new URL(TreasureApplication.getInstance().getServerUrl() + "/" + headUrl).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(sent.toPath()), readAll(served)));
        }

        // the settings tab shows the head from the server
        ImageView head = (ImageView) settings.findViewById(R.id.imgHead);
        head.setImageDrawable(null);
        launcher.pause().resume();
        waitFor("the head from the server", () -> head.getDrawable() != null);
    }

    /**
     * Reads the stream to its end into memory. read returns -1 at the end, which stops the loop,
     * and each pass copies only the n bytes read.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void logOutClearsTheUserAndOpensLogin() throws Exception {
        logIn(ANN);
        showSettings();
        UserEditorActivity editor = openEditor().get();
        editor.findViewById(R.id.btnLogout).performClick();
        // Logging out finishes the editor, clears the app's user and opens LoginActivity.
        waitFor("the log-out", editor::isFinishing);
        assertNull(TreasureApplication.getInstance().getUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNameCardIsAQrCodeOfPhoneHeadAndDevice() throws Exception {
        logIn(ANN);
        showSettings();
        UserEditorActivity editor = openEditor().get();
        editor.findViewById(R.id.loBarcode).performClick();
        NameCardActivity card = Robolectric.buildActivity(NameCardActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(ANN, textOf(card, R.id.txtPhone));

        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap();
        // Copies the QR bitmap's pixels row by row (stride = width) so zxing can decode them
        // through a HybridBinarizer.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The card's text is the user id, then ";;", then the device id, the same form the admin's
        // scan reads in AdminTest.
        assertEquals(ANN + ";;" + TreasureApplication.getInstance().getDeviceId_2(), text);
    }

    @Test
    public void adviceNeedsContentAndContactThenReachesTheServer() throws Exception {
        logIn(ANN);
        showSettings();
        settings.findViewById(R.id.loAdvise).performClick();
        Activity advise = Robolectric.buildActivity(AdviseActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText content = (EditText) advise.findViewById(R.id.content);
        EditText contact = (EditText) advise.findViewById(R.id.userInfo);
        // The contact field starts filled as nickname[user id].
        assertEquals("Ann[" + ANN + "]", contact.getText().toString());

        // Empty content is rejected first. With content but an empty contact, the second message
        // shows, and nothing reaches the server.
        advise.findViewById(R.id.btnSend).performClick();
        assertEquals(text(R.string.msgInputAdvise), latestToast());
        content.setText("地图再大一点");
        contact.setText("");
        advise.findViewById(R.id.btnSend).performClick();
        assertEquals(text(R.string.msgInputContactInfo), latestToast());
        assertTrue(server.getState().getAdvices().isEmpty());

        contact.setText("ann@example.com");
        advise.findViewById(R.id.btnSend).performClick();
        // With both fields filled, the screen thanks the user and finishes. The server holds
        // exactly the content, contact and user id sent.
        waitFor("the thanks", advise::isFinishing);
        assertEquals(text(R.string.msgThanksForAdivse), latestToast());
        AdviseInfo sent = server.getState().getAdvices().get(0);
        assertEquals("地图再大一点", sent.getAiContent());
        assertEquals("ann@example.com", sent.getAiContact());
        assertEquals(ANN, sent.getAiUserId());
    }
}
