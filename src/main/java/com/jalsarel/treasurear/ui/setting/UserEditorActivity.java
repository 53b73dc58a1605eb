/*
 * Shows the signed-in user's profile, which is held by TreasureApplication, and lets the user edit
 * fields, log out or replace the head image. Each field row opens InputDialogActivity or
 * InputDialogSelectActivity for a result. onResume calls initData, which re-reads the
 * application's UserInfo every time the screen comes back to the front. A new head image goes from
 * a popup (camera or gallery) to the system crop activity, then to setImageToHeadView. That method
 * uploads the cropped image with CmdUploadFile, stores the returned UserInfo and sets hasNew.
 * hasNew then selects the local head file and a 1500 ms delayed exit.
 */
package com.jalsarel.treasurear.ui.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.widget.InputDialogActivity;
import com.jalsarel.treasurear.ui.widget.InputDialogSelectActivity;
import com.jalsarel.treasurear.ui.widget.MaskWindow;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdUpdateUserInfo;
import com.jalsarel.webserverar.command.CmdUploadFile;
import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.types.BooleanType;
import com.jalsarel.webserverar.types.UploadType;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONException;

public class UserEditorActivity extends Activity {
	/**
	 * Starts false and becomes true only after a head upload succeeds in this instance. While
	 * true, initData draws the head from the temp-directory HeadImage.jpg instead of the server
	 * URL, and both back paths wait 1500 ms before finishing.
	 */
	private boolean hasNew = false;
	private RelativeLayout loHeadImg;
	private ImageView imgHead;
	private RelativeLayout loNickName;
	private RelativeLayout loGender;
	private RelativeLayout loMail;
	private RelativeLayout loSign;
	private RelativeLayout loBarcode;
	private TextView txtPhone;
	private TextView txtNickName;
	private TextView txtGender;
	private TextView txtMail;
	private TextView txtSign;
	private Button btnLogout;

	/**
	 * Created with the activity, so it posts to the UI thread. It is used only to delay finish()
	 * after the MaskWindow appears.
	 */
	private Handler handler = new Handler();

	/**
	 * Only these three request codes are handled in onActivityResult. The field dialogs use 177 to
	 * 180, which fall through the switch; their changes appear through onResume's initData.
	 */
	private static final int CODE_GALLERY_REQUEST = 160;
	private static final int CODE_CAMERA_REQUEST = 161;
	private static final int CODE_RESULT_REQUEST = 162;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_editor);

		loHeadImg = (RelativeLayout) findViewById(R.id.loHeadImg);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		loNickName = (RelativeLayout) findViewById(R.id.loNickName);
		loGender = (RelativeLayout) findViewById(R.id.loGender);
		loMail = (RelativeLayout) findViewById(R.id.loMail);
		loSign = (RelativeLayout) findViewById(R.id.loSign);
		loBarcode = (RelativeLayout) findViewById(R.id.loBarcode);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtNickName = (TextView) findViewById(R.id.txtNickName);
		txtGender = (TextView) findViewById(R.id.txtGender);
		txtMail = (TextView) findViewById(R.id.txtMail);
		txtSign = (TextView) findViewById(R.id.txtSign);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		btnLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the current UserInfo as JSON with update type 181. Only a successful
				// response clears the session, closes this screen and opens LoginActivity; on
				// failure the user stays here, still signed in.
				final CmdUpdateUserInfo cmdUpdateUserInfo = new CmdUpdateUserInfo();
				// Same date pattern as in setImageToHeadView, so both commands serialize UserInfo
				// dates identically.
				final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				final String input = gson.toJson(TreasureApplication.getInstance().getUserInfo());
				cmdUpdateUserInfo.getParams().put(CmdUpdateUserInfo.UserInfo, input);
				cmdUpdateUserInfo.getParams().put(CmdUpdateUserInfo.UpdateType, String.valueOf(181));

				TreasureHttpClient.get(cmdUpdateUserInfo, new AsyncHttpResponseHandler() {

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						TreasureApplication.getInstance().logOut();

						UserEditorActivity.this.finish();
						UserEditorActivity.this.showLoginActivity();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

					}

				});
			}
		});

		imgHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The PopupWindows constructor shows itself, so no reference needs to be kept.
				new PopupWindows(UserEditorActivity.this, imgHead);
			}
		});

		loNickName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pre-fills the dialog with the displayed nickname. The same number, 177, is
				// passed both as the edit type and as the request code.
				Intent intent = new Intent(UserEditorActivity.this, InputDialogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(InputDialogActivity.editContent, txtNickName.getText().toString());
				bundle.putInt(InputDialogActivity.userEditType, 177);
				bundle.putString(InputDialogActivity.title, getResources().getString(R.string.editNickName));
				intent.putExtras(bundle);

				startActivityForResult(intent, 177);
			}
		});

		loGender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditorActivity.this, InputDialogSelectActivity.class);
				Bundle bundle = new Bundle();
				// The stored gender value is the selected position in gender_arrays. initData
				// indexes the same array with it, so it must stay within the array's bounds.
				bundle.putInt(InputDialogSelectActivity.index, TreasureApplication.getInstance().getUserInfo()
						.getUiGender());
				bundle.putCharSequenceArray(InputDialogSelectActivity.source, getGenderSource());
				bundle.putInt(InputDialogActivity.userEditType, 178);
				bundle.putString(InputDialogActivity.title, getResources().getString(R.string.editGender));
				intent.putExtras(bundle);

				startActivityForResult(intent, 178);
			}
		});

		loMail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditorActivity.this, InputDialogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(InputDialogActivity.editContent, txtMail.getText().toString());
				bundle.putInt(InputDialogActivity.userEditType, 179);
				bundle.putString(InputDialogActivity.title, getResources().getString(R.string.editMail));
				intent.putExtras(bundle);

				startActivityForResult(intent, 179);
			}
		});

		loSign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditorActivity.this, InputDialogActivity.class);
				Bundle bundle = new Bundle();
				// The signature is read from UserInfo rather than from txtSign; a null or empty
				// signature is sent as "". Unlike the other fields, this dialog is also asked for
				// multi-line input.
				if (TreasureApplication.getInstance().getUserInfo().getUiSign() != null
						&& !"".equals(TreasureApplication.getInstance().getUserInfo().getUiSign())) {

					bundle.putString(InputDialogActivity.editContent, TreasureApplication.getInstance().getUserInfo()
							.getUiSign());
				} else
					bundle.putString(InputDialogActivity.editContent, "");

				bundle.putInt(InputDialogActivity.userEditType, 180);
				bundle.putString(InputDialogActivity.title, getResources().getString(R.string.editSign));
				bundle.putString(InputDialogActivity.isMultiLine, String.valueOf(BooleanType.TRUE));
				intent.putExtras(bundle);

				startActivityForResult(intent, 180);
			}
		});

		loBarcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditorActivity.this, NameCardActivity.class);
				UserEditorActivity.this.startActivity(intent);
			}
		});

		initActionBar();
	}

	private ImageView imgLogo;
	private ImageView imgBack;
	private TextView txtTitle;

	/**
	 * Replaces the default action bar with the custom action_bar layout, hiding the logo and
	 * showing a back arrow and the editUser title. The finds below assume that layout contains
	 * imgLogo, imgBack and txtTitle.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.action_bar);

		imgLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.imgLogo);
		imgBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imgBack);
		txtTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txtTitle);

		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a MaskWindow over the back arrow, then dismisses it before finishing. With
				// hasNew = true the finish runs after 1500 ms; otherwise it is posted with 0
				// delay, still after this click returns.
				final MaskWindow maskWindow = new MaskWindow(UserEditorActivity.this, imgBack);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						maskWindow.dismiss();
						UserEditorActivity.this.finish();
					}
				}, hasNew ? 1500 : 0);
			}
		});

		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.editUser);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final MaskWindow maskWindow = new MaskWindow(UserEditorActivity.this, imgBack);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					maskWindow.dismiss();
					UserEditorActivity.this.finish();
				}
			}, hasNew ? 1500 : 0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void showLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private CharSequence[] getGenderSource() {
		return getResources().getStringArray(R.array.gender_arrays);
	}

	/**
	 * Copies every displayed field from the application's UserInfo. The head has three cases. With
	 * hasNew false and a head URL of "a.jpg", it loads serverUrl + "/a.jpg". With hasNew true, it
	 * loads the local HeadImage.jpg. With a null or empty head URL, it shows the default_head
	 * drawable.
	 */
	private void initData() {
		UserInfo userInfo = TreasureApplication.getInstance().getUserInfo();
		txtNickName.setText(userInfo.getUiNickName());
		txtPhone.setText(userInfo.getUiPhone());
		txtMail.setText(userInfo.getUiMail());
		txtSign.setText(userInfo.getUiSign());
		txtGender.setText(getGenderSource()[userInfo.getUiGender()]);

		if (userInfo.getUiHeadUrl() != null && !"".equals(userInfo.getUiHeadUrl())) {
			if (!hasNew) {
				ImageUtil.displayRoundImage(TreasureApplication.getInstance().getServerUrl() + "/"
						+ userInfo.getUiHeadUrl(), imgHead, 500);
			} else {
				ImageUtil.displayRoundImage("file://"
						+ TreasureApplication.getInstance().getTempDir().getAbsolutePath() + "/HeadImage.jpg", imgHead,
						500);
			}
		} else
			ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, imgHead, 500);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any cancelled request returns here, so the cases below can assume the user completed the
		// camera, gallery or crop step.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			// The gallery pick returns the chosen image's URI in the result intent's data.
			cropRawPhoto(intent.getData());

			break;

		case CODE_CAMERA_REQUEST:
			// The camera wrote its picture to the EXTRA_OUTPUT file set in PopupWindows, so the
			// image is read from that path rather than from the intent. The directory and name
			// must stay identical in both places.
			File tempFile = new File(TreasureApplication.getInstance().getTempDir().getAbsolutePath(), "HeadImage.jpg");
			cropRawPhoto(Uri.fromFile(tempFile));
			break;
		case CODE_RESULT_REQUEST:
			// The crop result is only used when an intent came back.
			if (intent != null) {
				setImageToHeadView(intent);
			}
			break;
		}
	}

	/**
	 * The crop step returns the cropped bitmap under the extra "data". The bitmap is saved as
	 * HeadImage.jpg and uploaded together with the current UserInfo as JSON. Nothing happens when
	 * the intent carries no extras.
	 */
	private void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap bm = extras.getParcelable("data");
			File headImageFile = ImageUtil.saveBitmap(bm, "HeadImage.jpg");

			final CmdUploadFile cmdUploadFile = new CmdUploadFile();
			final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			final String input = gson.toJson(TreasureApplication.getInstance().getUserInfo());
			cmdUploadFile.getParams().put(CmdUploadFile.UserInfo, input);
			cmdUploadFile.getParams().put(CmdUploadFile.UploadType, String.valueOf(UploadType.Image));

			TreasureHttpClient.post(cmdUploadFile, headImageFile, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {

					try {
						// The server's reply becomes the new application UserInfo. hasNew is set
						// before initData so the head redraws from the local file just uploaded. A
						// BusinessException is passed to ExceptionManager.
						UserInfo userInfo = cmdUploadFile.parseResult(JSonUtil.parseJSonResultString(data));
						TreasureApplication.getInstance().setUserInfo(userInfo);
						hasNew = true;
						initData();
					} catch (BusinessException e) {
						ExceptionManager.handlerException(e);
					} catch (JSONException e) {

					}
				}

				@Override
				public void onRetry(int retryNo) {
				}
			});
		}
	}

	/**
	 * Asks the system crop activity for a square (1:1) crop scaled to 200 by 200 pixels. The
	 * result returns to onActivityResult under CODE_RESULT_REQUEST, where setImageToHeadView reads
	 * the bitmap.
	 */
	public void cropRawPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// return-data为true时，会直接返回bitmap
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/**
	 * A full-screen, focusable popup offering camera, gallery or cancel. It is an inner class, so
	 * startActivityForResult below goes to the enclosing activity, and results arrive in its
	 * onActivityResult.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context context, View parent) {

			View view = View.inflate(context, R.layout.popup_menu_choose_pic, null);
			// The whole view fades in while the button panel ll_popup slides up from the bottom.
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			btnCamera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The full-size photo is written to the temp-directory HeadImage.jpg. Each
					// button dismisses the popup after launching its activity.
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TreasureApplication
							.getInstance().getTempDir().getAbsolutePath(), "HeadImage.jpg")));
					startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
					dismiss();
				}
			});
			btnPhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
					dismiss();
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// initData runs here rather than in onCreate, so the screen is refreshed after returning
		// from the edit dialogs, the name card or the crop step.
		super.onResume();
		initData();
	}

}
