/*
 * Hosts the registration screen, registering either its own package or a calling package named in
 * the intent. On a fresh start it checks the saved license and then finishes with RESULT_OK, shows
 * an expired notice with the license id, or asks the user to register. The button starts
 * registerProduct or registerForeignAccess with this activity as listener, behind progress dialog
 * 0. Listener callbacks post messages to mHandler, which updates the error text, the progress
 * message, a toast or the expired view. The AndroidRegistration object is handed over across
 * configuration changes so a running registration carries on.
 */
package com.zaltarix.license.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarix.license.ILicense;
import com.zaltarix.license.IResult;
import com.zaltarix.license.RegistrationListener;
import com.zaltarix.util.LongBase64Converter;

import java.util.Locale;

/**
 * A registration activity. This activity works standalone, registering its own
 * application with a license key, or on behalf of another application whose
 * package name is passed in {@link #INTENT_EXTRA_CALLER}.
 */
public class RegistrationActivity extends Activity implements RegistrationListener, View.OnClickListener {
	/**
	 * Message codes for mHandler. MSG_ERR with a null payload clears the error text, and MSG_PROG
	 * carries a RegistrationListener state in arg1.
	 */
	private static final int MSG_EXP = 2;

	private static final int MSG_ERR = 0;

	private static final int MSG_OK = 1;

	private static final int MSG_PROG = 3;

	private static final String TAG = RegistrationActivity.class.getSimpleName();

	/**
	 * A key for the caller intent in case this activity is called from another activity.
	 * The extra must contain the application's package name.
	 */
	public static final String INTENT_EXTRA_CALLER = "caller";
	/**
	 * Optional language code. When present, the locale is replaced before the layout is inflated.
	 */
	public static final String INTENT_EXTRA_FIX_LANGUAGE = "fix_language";

	/**
	 * Serializable information about the required product parameters.
	 */
	public static final String INTENT_EXTRA_REG_DETAIL = "registration_details";

	private EditText etLicenseKey;
	/**
	 * Label used in messages; it falls back to the package name when no label can be found.
	 */
	private CharSequence callingProductName;
	/**
	 * Key typed by the user. It names the product in the -7 and -10 error messages when not
	 * registering for a caller.
	 */
	private String licenseKey;
	private String callingPackageName;
	private boolean isCaller;

	private AndroidRegistration registration;

	private ProgressDialog progress;

	private MenuItem copyToCb;

	private TextView tvRegister;
	private TextView tvInfo;
	private TextView tvError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String lang = getIntent().getStringExtra(INTENT_EXTRA_FIX_LANGUAGE);
		if (lang != null) {
			fixLanguage(lang);
		}

		RegistrationDetails details = (RegistrationDetails) getIntent()
		.getSerializableExtra(INTENT_EXTRA_REG_DETAIL);

		// A registration retained from before a configuration change is reused. The listener is
		// reattached only while the registration is still running, since
		// onRetainNonConfigurationInstance detached it.
		registration = (AndroidRegistration) getLastNonConfigurationInstance();
		if (registration == null)
			registration = new AndroidRegistration(getApplicationContext(), details);
		else if (registration.isRegistrationInProgress())
			registration.setRegistrationListener(this);

		setContentView(R.layout.register);
		findViewById(R.id.register_button).setOnClickListener(this);
		tvRegister = (TextView)findViewById(R.id.tv_register);
		tvInfo = (TextView)findViewById(R.id.tv_device_info);
		tvError = (TextView)findViewById(R.id.tv_error);
		etLicenseKey = (EditText)findViewById(R.id.et_license_key);
		callingPackageName = getIntent().getStringExtra(INTENT_EXTRA_CALLER);

		isCaller = callingPackageName != null;
		if (isCaller) {
			// this activity was called by another application to register on its behalf
			try {
				callingProductName = getPackageManager().getApplicationLabel(
						getPackageManager().getApplicationInfo(callingPackageName, 0) );
			} catch (PackageManager.NameNotFoundException e) {
				callingProductName = callingPackageName;
				Log.w(TAG, "Caller name not found: "+callingPackageName, e);
			}
		} else {
			// this activity runs as standalone application -> we have no caller and register for ourself
			callingPackageName = getPackageName();
			callingProductName = getPackageManager().getApplicationLabel(getApplicationInfo());
			// Only standalone mode shows the key field, because a registration on a caller's
			// behalf takes no typed key.
			etLicenseKey.setVisibility(View.VISIBLE);
		}

		// The saved license is checked only on a fresh start. Validity -1 means expired, 1 means
		// valid and 0 means none saved; any other value leaves the screen as inflated.
		if (savedInstanceState == null ) {
			ILicense lic = registration.getLicense(callingPackageName);
			switch (lic.getValidity()) {
			case -1 :
				// license expired
				showExpired(LongBase64Converter.convert(lic.getLicenseID()));
				break;
			case 1 :
				// license ok.
				registrationSuccessfull();
				break;
			case 0 :
				// no license saved yet
				showRegister();
				break;
			}
		}
	}

	private void register() {
		// Clears any earlier error first, because MSG_ERR without a payload hides the error view.
		mHandler.sendMessage(Message.obtain(mHandler, MSG_ERR));
		if (isCaller)
		{
			showDialog(0);
			registration.registerForeignAccess(callingPackageName, this);
		} else {
			licenseKey = etLicenseKey.getText().toString();
			// The converter decides whether the key length is acceptable: BASEXX accepts 11 to 16
			// characters and HASHED accepts any length.
			if (registration.getDetails().keyConverter.isValidLength(licenseKey)) {
				showDialog(0);
				registration.registerProduct(licenseKey, this);
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, MSG_ERR, getString(R.string.msg_error_key_length)));
			}
		}
	}

	public void onRegistrationFinished(IResult result) {
		Log.d(TAG, "Registration finished");
		// Dialog 0 is the progress dialog shown by register.
		dismissDialog(0);
		String msg = "";

		// A null result is reported as a connection error.
		if (result == null)
			mHandler.sendMessage(Message.obtain(mHandler, MSG_ERR, getString(R.string.msg_error_connect)));
		else if (result.isError()) {

			// Maps the server status code to a message. Unknown codes show the generic server
			// error with the code appended; for example, code -4 gives that text followed by ":
			// -4".
			switch (result.getStatusCode()) {
			case -1 :
				// Code -1 carries the exception, and its localized message is what gets shown.
				Exception exception = result.getException();
				msg = exception.getLocalizedMessage();
				Log.e(TAG, exception.getMessage(), exception);
				break;
			case -2 :
				msg = getString(R.string.msg_error_time);
				break;
			case -3 :
				msg = getString(R.string.msg_error_auth);
				break;
			case -5 :
				msg = getString(R.string.msg_error_connect);
				Log.e(TAG, result.getException().getMessage(), result.getException());
				break;
			case -7 :
				// For -7 and -10 the message names the caller's product when registering on its
				// behalf, and otherwise the typed key.
				msg = getString(R.string.msg_error_key, isCaller ? callingProductName : licenseKey);
				break;
			case -10 :
				msg = getString(R.string.msg_error_capacity, isCaller ? callingProductName : licenseKey);
				break;
			default :
				msg = getString(R.string.msg_error_server)+": "+result.getStatusCode();
			}

			Log.d(TAG, "Got invalid registration result: " + msg);
			mHandler.sendMessage(Message.obtain(mHandler, MSG_ERR, msg));
		} else switch (result.getLicense().getValidity()) {
		case -1 :
			mHandler.sendMessage(Message.obtain(mHandler, MSG_EXP,
					LongBase64Converter.convert(result.getLicense().getLicenseID())));
			break;
		case 1 :
			switch (result.getStatusCode()) {
			case 1 :
				msg = getString(R.string.msg_license_new);
				break;
			case 2 :
				msg = getString(R.string.msg_license_old);
				break;
			}
			mHandler.sendMessage(Message.obtain(mHandler, MSG_OK, msg));
			registrationSuccessfull();
			break;
		case 0 :
			Log.d(TAG, "Got unexpected invalid license");
			mHandler.sendMessage(Message.obtain(mHandler, MSG_ERR, getString(R.string.msg_error_connect)));
			break;
		}
	}

	public void fixLanguage(String lang) {
		// Sets both the default locale and the base context's resource configuration, so later
		// getString calls use the chosen language.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, 
				getBaseContext().getResources().getDisplayMetrics());
	}

	public void onRegisterClick(View view) {
		register();
	}

	private void registrationSuccessfull() {
		// Reports success to whoever started the activity and closes it.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the only dialog used, whatever the id. It is kept in progress so that MSG_PROG
		// can change its text.
		progress = new ProgressDialog(this);
		progress.setTitle(getText(R.string.title_register));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progress;
	}

	public void onClick(View v) {
		onRegisterClick(v);
	}

	private void showExpired(String licenseId) {
		tvRegister.setText(getString(R.string.msg_license_expired, callingProductName));
		tvInfo.setText( getString(R.string.license_id)+": "+licenseId );
		// Long-pressing the info text then offers to copy the license id to the clipboard.
		registerForContextMenu(tvInfo);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The copy item is created only for tvInfo and is remembered so onContextItemSelected can
		// recognise it.
		if (v == tvInfo)
			copyToCb = menu.add(0, v.getId(), 0, getString(R.string.msg_clipboard));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		if (item == copyToCb ) {
			ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cb.setText( tvInfo.getText() );
			result = true;
		} else
			result = super.onContextItemSelected(item);

		return result;
	}

	private void showRegister() {
		if (isCaller)
			tvRegister.setText(getString(R.string.msg_register_caller,
					getPackageManager().getApplicationLabel(getApplicationInfo()),
					callingProductName));
		else
			tvRegister.setText(getString(R.string.msg_register_product,
					callingProductName));

		// Shows the hashed device id and the brand|model string so the user sees which device is
		// being registered.
		tvInfo.setText( getString(R.string.msg_title_device_info)+"\n"+
				getString(R.string.device_id_hash)+": "+registration.getHashedDeviceId().getDeviceId()+"\n"+
				getString(R.string.device_info)+": "+registration.getDeviceInformation());
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaches this activity as listener before handing the registration to the next instance,
		// which reattaches itself in onCreate.
		registration.removeRegistrationListener();
		return registration;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The error view becomes visible only if restored error text is present; empty text leaves
		// its visibility unchanged.
		if (tvError.getText().length() > 0)
			tvError.setVisibility(View.VISIBLE);
		// The restored key field holds the key of a registration that is still running.
		licenseKey = etLicenseKey.getText().toString();
	}

	/**
	 * Created along with the activity, so it is bound to the looper of the thread that constructed
	 * it. Listener callbacks post here instead of touching views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case MSG_ERR :
				if (m.obj == null) {
					tvError.setText("");
					tvError.setVisibility(View.GONE);
				} else {
					tvError.setText( getString(R.string.msg_error_register)+m.obj );
					tvError.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_OK :
				Toast.makeText(RegistrationActivity.this, (CharSequence)m.obj, Toast.LENGTH_LONG).show();
				break;
			case MSG_EXP :
				showExpired((String) m.obj);
				break;
			case MSG_PROG :
				// Progress updates that arrive before the dialog exists are dropped.
				if (progress != null)
					switch (m.arg1) {
					case RegistrationListener.STATE_CONNECTING :
						progress.setMessage(getString(R.string.msg_connecting));
						break;
					case RegistrationListener.STATE_SENDING :
						progress.setMessage(getString(R.string.msg_sending));
						break;
					case RegistrationListener.STATE_RECEIVING :
						progress.setMessage(getString(R.string.msg_receiving));
						break;
					}
			}
		}
	};

	public void onStateChange(int newState) {
		// Passes the state in arg1 for mHandler to turn into the progress text.
		mHandler.sendMessage(Message.obtain(mHandler, MSG_PROG, newState, 0));
	}


}
