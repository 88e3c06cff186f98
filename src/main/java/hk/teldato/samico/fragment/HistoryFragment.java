/*
 * Shows a user's stored health readings in an expandable list, filtered by a set of measurement
 * type codes, and lets the user delete readings, email them or share the latest one to Facebook,
 * Weibo or Twitter. onCreateView wires the buttons and the Weibo SDK objects, and onResume
 * rebuilds the default filter, a new adapter and the list data in that order. The shared types
 * list is the single filter state: the filter buttons edit it, refreshData queries with it, and
 * the delete-all and email actions reuse it. A local user-change broadcast clears isOptionsSaved
 * so that the next resume restores the default filter. Sharing checks the network and data first,
 * builds a text from the newest reading, then signs in to the chosen service before posting.
 */
package hk.teldato.samico.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.idunnololz.widgets.AnimatedExpandableListView;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import hk.teldato.samico.activity.CalendarActivity;
import hk.teldato.samico.activity.MainBaseActivity;
import hk.teldato.samico.adapter.HistoryExpandableAdapter;
import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.model.ClassExtensionUtil;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.FacebookManager;
import hk.teldato.samico.model.HealthStandard;
import hk.teldato.samico.model.Model;
import hk.teldato.samico.model.TwitterManager;
import hk.teldato.samico.model.Utils;
import hk.teldato.samicolib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment {
	/**
	 * Root view kept so onResume can look up the user name label after creation.
	 */
	protected View view;
	/**
	 * Selected measurement type codes, as mapped in getTypeByButton: 0 weight, 1 blood pressure, 2
	 * glucose, 3 cholesterol, 4 temperature, 5 oximeter, 6 toothbrush, 7 tape.
	 */
	protected ArrayList<Integer> types = new ArrayList<Integer>();
	protected User user;
	protected AnimatedExpandableListView expandableListView;
	protected HistoryExpandableAdapter historyAdapter;
	protected ImageButton ibWeight, ibBlood, ibGlu, ibChol, ibTemp, ibOximeter, ibToothbrush, ibTapeMeasurement;
	/**
	 * True once the user has tapped a filter button, which stops resetTypes from overwriting their
	 * choice on resume; the user-change receiver sets it back to false.
	 */
	protected boolean isOptionsSaved = false;
	/**
	 * Only read by resetTypes: when true on a device with a toothbrush, the default filter is
	 * toothbrush alone.
	 */
	protected boolean setToothbrushOn = false;
	WeiboAppManager weibo;

	/**
	 * Weibo token filled by AuthDialogListener; a valid token lets the share dialog skip sign-in.
	 */
	Oauth2AccessToken mAccessToken;
	/** 微博 Web 授权类，提供登陆等功能  */
	AuthInfo mAuthInfo;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	SsoHandler mSsoHandler;

	/** 微博微博分享接口实例 */
	IWeiboShareAPI  mWeiboShareAPI;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.frag_history, container, false);

		// Setup Weibo
		weibo = WeiboAppManager.getInstance(getActivity());
		// The same AuthInfo backs both the SSO handler and sendRequest in shareToWeibo.
		mAuthInfo = new AuthInfo(getActivity(), Model.WeiboAppKey, Model.WeiboRedirectURI, "");
		mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), Model.WeiboAppKey);
		mWeiboShareAPI.registerApp();

		// Only on recreation is the launching intent handed to the share API, with a handler that
		// ignores the response.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), new IWeiboHandler.Response() {
				@Override
				public void onResponse(BaseResponse baseResponse) {
				}
			});
		}

		ImageView ivCalendar = (ImageView) view.findViewById(R.id.history_calendar);
		ivCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent calendarIntent = new Intent(getActivity(), CalendarActivity.class);
				getActivity().startActivity(calendarIntent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		ImageView ivShare = (ImageView) view.findViewById(R.id.history_share);
		ivShare.setVisibility(Model.hasShare?View.VISIBLE:View.INVISIBLE);
		ivShare.setOnClickListener(shareListener);

		ibWeight = (ImageButton) view.findViewById(R.id.history_btn_weight);
		ibWeight.setOnClickListener(optionsLis);
		ibBlood = (ImageButton) view.findViewById(R.id.history_btn_blood);
		ibBlood.setOnClickListener(optionsLis);
		ibGlu = (ImageButton) view.findViewById(R.id.history_btn_glu);
		ibGlu.setOnClickListener(optionsLis);
		// Glucose and cholesterol buttons both follow the hasGlucose flag.
		ibGlu.setVisibility(Model.hasGlucose?View.VISIBLE:View.GONE);
		ibChol = (ImageButton) view.findViewById(R.id.history_btn_chol);
		ibChol.setOnClickListener(optionsLis);
		ibChol.setVisibility(Model.hasGlucose?View.VISIBLE:View.GONE);
		ibTemp = (ImageButton) view.findViewById(R.id.history_btn_temp);
		ibTemp.setVisibility(Model.hasThermometer?View.VISIBLE:View.GONE);
		ibTemp.setOnClickListener(optionsLis);
		ibOximeter = (ImageButton) view.findViewById(R.id.history_btn_oximeter);
		ibOximeter.setVisibility(Model.hasOximeter?View.VISIBLE:View.GONE);
		ibOximeter.setOnClickListener(optionsLis);
		ibToothbrush = (ImageButton) view.findViewById(R.id.history_btn_toothbrush);
		ibToothbrush.setVisibility(Model.hasToothbrush?View.VISIBLE:View.GONE);
		ibToothbrush.setOnClickListener(optionsLis);
		ibTapeMeasurement = (ImageButton) view.findViewById(R.id.history_btn_tape);
		ibTapeMeasurement.setVisibility(Model.hasTape?View.VISIBLE:View.GONE);
		ibTapeMeasurement.setOnClickListener(optionsLis);

		expandableListView = (AnimatedExpandableListView) view.findViewById(R.id.history_expandable_listview);
		// Long-pressing a list row opens the menu built in onCreateContextMenu.
		registerForContextMenu(expandableListView);

		// The Twitter helper needs the hosting activity before the share dialog calls oauthlogin.
		TwitterManager.setActivity(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		// Order matters: the filter is settled first so refreshOptBtns highlights it, and
		// initListView must create historyAdapter before refreshData fills it.
		resetTypes();
		user = Model.getInstance().getCurrentUser();
		if (user != null) {
			TextView tvName = (TextView) view.findViewById(R.id.history_user_name);
			tvName.setText(user.getName());
		}
		refreshOptBtns();
		this.initListView();
		this.refreshData();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and removed in onDestroy, so the receiver lives as long as the fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userChangedReceiver, new IntentFilter("USER_CHANGE_NOTIFICATION"));
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.email, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_email){
			Fragment fragment = null;
			try {
				fragment = ClassExtensionUtil.instantiate(EmailFragment.class, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The current filter goes to the email screen under the key "types", so it works on
			// the same measurement types shown here.
			Bundle bundle = new Bundle();
			bundle.putSerializable("types", types);
			fragment.setArguments(bundle);
			((MainBaseActivity)getActivity()).switchFragment(fragment, "email");
		}

		// Runs after the email branch too, so the super result is returned for every item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.history_expandable_listview) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_history, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.delete_record || itemId == R.id.delete_all_record_of_types) {

				// The cast relies on the context menu having been opened on the expandable list,
				// the only view registered in onCreateView.
				AnimatedExpandableListView.ExpandableListContextMenuInfo info = (AnimatedExpandableListView.ExpandableListContextMenuInfo) item
						.getMenuInfo();

				// The packed position holds the group in its high bits: unpack it to get the
				// datasource index.
				final DataPoint dp = historyAdapter.getDatasource().get(ExpandableListView.getPackedPositionGroup(info.packedPosition));

				// dp is looked up for both items but only single-record deletion uses it.
				if (itemId == R.id.delete_record) {
					alertDeleteRecord(dp);
				}
				else {
					alertDeleteAllOfSelectedTypes();
				}

				// The dialogs are asynchronous, so this runs before the user answers; the list
				// only changes when a Yes handler calls refreshData.
				historyAdapter.notifyDataSetChanged();
				return true;
		} else {
				return super.onContextItemSelected(item);
		}
	}

	private void alertDeleteRecord(final DataPoint dp) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_record)
				.setMessage(R.string.delete_record_msg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Deletes just this reading, then reloads the list with the same filter.
						dp.delete();
						refreshData();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void alertDeleteAllOfSelectedTypes() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_record)
				.setMessage(R.string.delete_type_record_msg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Uses the single-argument query, so every stored reading of the selected
						// types for this user is removed, then the list is reloaded.
						List<DataPoint> dps = user.getAllDataPoints(types);
						for (DataPoint dataPoint : dps) {
							dataPoint.delete();
						}
						refreshData();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Methods*
	 */

	protected void resetTypes() {
		// Once the user has chosen filters, their selection survives resumes until a user change
		// resets the flag.
		if (!this.isOptionsSaved) {
			types.clear();
			if (Model.hasToothbrush && this.setToothbrushOn) {
				types.add(6);
			}
			else {
				// Weight, blood pressure, glucose and cholesterol are always in the default set;
				// for example, with thermometer and tape but no oximeter the result is [0, 1, 2,
				// 3, 4, 7].
				types.add(0);
				types.add(1);
				types.add(2);
				types.add(3);
				if (Model.hasThermometer) {
					types.add(4);
				}
				if (Model.hasOximeter) {
					types.add(5);
				}
				if (Model.hasTape) {
					types.add(7);
				}
			}
		}
	}

    /**
     * Treats a network that is still connecting as available; no network info means offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    } 

	/**
	 * Precondition: the adapter's list has at least one entry and user is set; shareListener
	 * checks the list size before any share path reaches here.
	 */
	private String getShareText() {
		// The first list entry gives the type to report, then up to two readings of that type are
		// fetched, index 0 as the current one and index 1, when present, as the previous one.
		int recentType = historyAdapter.getDatasource().get(0)
				.getType();
		ArrayList<Integer> shareTypes = new ArrayList<Integer>();
		shareTypes.add(recentType);
		List<DataPoint> dps = user.getAllDataPoints(shareTypes, null, null, false, 0, 2);
		DataPoint dp = dps.get(0);
		DataPoint prevDp = null;
		if (dps.size() > 1) {
			prevDp = dps.get(1);
		}
		String strType = "", strValue = "", strTrend = "", strPrevDate = "";
		double percentage = 0;
		String strStart = "My current ";
		switch (recentType) {
		case 0:
			strType = "weight is ";
			strValue = Utils.convertedMassWithUnitString(dp.getWeight());
			if (prevDp != null) {
				// Ratio of current to previous weight, for example 63 / 60 = 1.05.
				percentage = dp.getWeight() / prevDp.getWeight();
			}
			break;
		case 1:
			strType = "blood pressure readings are: ";
			strValue = "SYS: " + Long.toString(Math.round(dp.getSys()))
					+ ", DIA: "+Long.toString(Math.round(dp.getDia()))
					+ " PULSE: "+Long.toString(Math.round(dp.getPulse()))+ " bpm";
			if (prevDp != null) {
				// For blood pressure the trend ratio is taken from the pulse values.
				percentage = dp.getPulse() / prevDp.getPulse();
			}
			break;
		case 2:
			strType = "glucose reading is ";
			strValue = Utils.convertedGlucoseWithUnitString(dp.getGlucose());
			break;
		case 3:
			strType = "cholesterol reading is ";
			strValue = Utils.convertedCholesterolWithUnitString(dp
					.getCholesterol());
			break;
		case 4:
			strType = "temperature is ";
			strValue = Utils.convertedTemperatureWithUnitString(dp.getTemperature());
			break;
		case 5:
			strType = "oximeter readings are: ";
			strValue = "PR BPM: " + Long.toString(Math.round(dp.getBpmAvg()))
					+ ", SPO2: "+Long.toString(Math.round(dp.getSpo2Avg()))+"% PI: "
					+ String.format("%.1f", dp.getPiAvg())+"%";
			break;
		case 6:
			strStart = "My latest ";
			strType = "toothbrush duration was ";
			strValue = Utils.toothbrushDurationString(dp.getToothbrushDuration());
			break;
		default:
			break;
		}
		
		// Only weight and blood pressure get a trend phrase, and only when a previous reading
		// exists.
		if ((recentType == 0 || recentType == 1) && prevDp != null) {
			// Turns the ratio into a percent change: 1.05 becomes 5.0, which meets the 5 threshold
			// and gives ", up 5.0% since"; a ratio of 1.03 gives 3.0 and the "approximately the
			// same" phrase.
			percentage = 100 * (percentage - 1);
			if (percentage >= 5) {
				strTrend = ", up " + String.format("%.1f", percentage)
						+ "% since ";
			} else if (percentage <= -5) {
				// percentage is negative here, so its absolute value is written, for example
				// "down 6.0%".
				strTrend = ", down " + String.format("%.1f", Math.abs(percentage))
						+ "% since ";
			} else {
				strTrend = ", approximately the same as last measurement on ";
			}

			// The previous reading's date, taken from the first element of the formatted result,
			// ends the sentence.
			strPrevDate = DateFormatUtil.getInstance().format(prevDp.getDateCreate())[0];
		}

		return strStart + strType + strValue + strTrend + strPrevDate + ".";
	}

	// sina share
	private void shareToWeibo() {		
		// The share text and the share image go into a single multi-message.
		String content = getShareText();
		Drawable pic = getActivity().getResources().getDrawable(R.drawable.samicohealth_share);

		TextObject textObject = new TextObject();
		textObject.text = content;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(Utils.drawableToBitmap(pic));

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		weiboMessage.imageObject = imageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds labels this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// An empty token is sent when no sign-in has happened yet.
		String token = "";
		if (mAccessToken != null) {
			token = mAccessToken.getToken();
		}
		
		mWeiboShareAPI.sendRequest(getActivity(), request, mAuthInfo, token,
		new WeiboAuthListener() {

			@Override
			public void onWeiboException( WeiboException arg0) {
			}

			@Override
			public void onComplete( Bundle bundle ) {
				// The bundle returned here is parsed into a new token that is shown in a toast; it
				// is not saved to mAccessToken.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				Toast.makeText(getActivity(), "onAuthorizeComplete token = "
				+ newToken.getToken(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		} );
	}

	/**
	 * @see {@link Activity#onActivityResult}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// Passes the activity result on so the SSO handler can finish the authorize call
			// started from the share dialog, which then reaches AuthDialogListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private String getDrawablePath(int resId) {
		return getDrawableFile(resId).getAbsolutePath();
	}
	
	/**
	 * Decodes the drawable and writes it to one fixed file in app-private storage, overwritten on
	 * each call; returns null if the write fails.
	 */
	private File getDrawableFile(int resId) {
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(), resId);
		FileOutputStream out;
		String fileName = "samico.png";
		File file = null;
		try {
			out = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
			// Quality 100 is the maximum setting for the JPEG encoder.
			bitMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			file = getActivity().getFileStreamPath(fileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Receives the result of the Weibo SSO sign-in started in the share dialog.
	 */
	private class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete( Bundle values ) {
			// The parsed token is stored before sharing, so the next Weibo share with a valid
			// session skips sign-in.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (!mAccessToken.isSessionValid()) {
				// 当您注册的应用程序签名不正确时，就会收到错误Code，请确保签名正确
				values.getString("code", "");
			}
			Log.d("AuthDialogListener", "onComplete");
			// Shares straight after sign-in completes, valid session or not.
			shareToWeibo();
		}

		@Override
		public void onCancel() {
			// Uses the application context so the toast does not depend on the fragment's
			// activity.
			Toast.makeText(Model.applicationContext, "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException( WeiboException e ) {
			Toast.makeText(Model.applicationContext, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void shareToTwitter() {
		// The image file comes from getDrawableFile, which may be null if writing it failed.
		TwitterManager.tweetMessage(getDrawableFile(R.drawable.samicohealth_share), getShareText());
	}
	
	private void shareToFacebook() {
		
		// Facebook gets a link and image URL from Model instead of a local file, with the app name
		// as title and the share text as description.
		String link = Model.FacebookShareLink;
		String imgURL = Model.FacebookShareImage;
		String name = getResources().getString(R.string.app_name);
		String desc = getShareText();
		
		FacebookManager.shareToFacebook(link, name, desc, imgURL, getActivity(), new Facebook.DialogListener() {
			
			@Override
			public void onFacebookError(FacebookError e) {
				Log.d("HistoryFragment","Cancel sharing on facebook");	
			}
			
			@Override
			public void onError(DialogError e) {}
			
			@Override
			public void onComplete(Bundle values) {
				Log.d("HistoryFragment","Share on Facebook Succeed!");		
			}
			
			@Override
			public void onCancel() {}
		});
	}

	/**
	 * A fresh adapter is created on every resume; if its constructor throws, historyAdapter keeps
	 * its previous value.
	 */
	private void initListView() {

		try {
			historyAdapter = new HistoryExpandableAdapter(getActivity());
			// The adapter receives healthStdLis, which expects clicked views to carry an Integer
			// tag.
			historyAdapter.setHealthStdLis(healthStdLis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		expandableListView.setAdapter(historyAdapter);

		// In order to show animations, we need to use a custom click handler
		// for our ExpandableListView.

		// The adapter takes care of collapsing and expanding the child rows.
		// Also see {@link expandGroupWithAnimation(int)} and
		// {@link collapseGroupWithAnimation(int)}

		// To take advantage of the built-in group collapsing and expanding
		// functionality, we need to
		// call setOnGroupClickListener and return true from our handler. See
		// the docs for more details.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// We call collapseGroupWithAnimation(int) and
				// expandGroupWithAnimation(int) to animate group
				// expansion/collapse.
				if (!historyAdapter.isGroupExpandable(groupPosition)) {
					// Returning false leaves non-expandable groups to the list's default click
					// handling.
					return false;
				}

				if (expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroupWithAnimation(groupPosition);
				} else {
					expandableListView.expandGroupWithAnimation(groupPosition);
				}
				// Returning true consumes the click so only the animated expand or collapse runs.
				return true;

			}

		});

	}

	/**
	 * Listeners*
	 */
	protected View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Network and data are checked first; getShareText needs at least one list entry.
			if(!isNetworkAvailable()){
				Toast.makeText(getActivity(), "Network Connection Unavailable", Toast.LENGTH_SHORT).show();
				return;
			}
			if (historyAdapter.getDatasource().size() == 0) {
				Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			final String weiboStr = getResources().getString(R.string.weibo);
			final String fbStr = getResources().getString(R.string.facebook);
			final String twitterStr = getResources().getString(R.string.twitter);
			final List<String> cSList = new ArrayList<String>();
			
			
			// Only services enabled in Model are offered, in the fixed order Facebook, Weibo,
			// Twitter.
			if(Model.hasShareFacebook)
				cSList.add(fbStr);
			if(Model.hasShareWeibo)
				cSList.add(weiboStr);
			if(Model.hasShareTwitter)
				cSList.add(twitterStr);
			
			// The dialog items come from cSList, so the which index maps straight back into it.
			final CharSequence[] cS = cSList.toArray(new CharSequence[cSList.size()]);
			builder.setTitle(R.string.share_to);
			builder.setItems(cS,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// The 'which' argument contains the index
							// position
							// of the selected item

							String name = cSList.get(which);
							// Items are matched by their label text, not by position.
							if (name.equals(fbStr)) {
								shareToFacebook();
							} else if (name.equals(weiboStr)) {
								// A new AuthInfo is assigned here, but mSsoHandler still holds the
								// one built in onCreateView.
								mAuthInfo = new AuthInfo(
										getActivity(),
										Model.WeiboAppKey,
										Model.WeiboRedirectURI, "");
								// With a valid session the share goes out at once; otherwise SSO
								// sign-in runs and AuthDialogListener shares afterwards.
								if (mAccessToken != null && mAccessToken.isSessionValid()) {
									shareToWeibo();
								} else {
									mSsoHandler.authorize(new AuthDialogListener());
								}
							} else if (name.equals(twitterStr)) {
								// Twitter always signs in first and shares only on success;
								// failure and cancel do nothing.
								TwitterManager.oauthlogin(new TwitterManager.TwitterLoginCallback() {
									@Override
									public void onLoginSuccess() {
										shareToTwitter();
									}

									@Override
									public void onLoginFail() {
									}

									@Override
									public void onLoginCancelled() {
									}
								});
							}

						}
					});

			builder.create().show();
		}
	};

	protected View.OnClickListener optionsLis = new View.OnClickListener() {
		public void onClick(View ivOption) {

			if (!isOptionsSaved) {
				// Any tap marks the filter as user-chosen, so resetTypes leaves it alone.
				isOptionsSaved = true;
			}

			Integer type = getTypeByButton(ivOption);

			// type is an Integer, so remove takes it as a value to remove, not as an index.
			if (types.contains(type)) {
				types.remove(type);
			} else {
				// Toothbrush (6) and tape (7) are exclusive filters: picking one clears all
				// others, and picking any other type clears them. For example, [0, 1] plus tape
				// gives [7]; then weight gives [0].
				if (type == 6 || type == 7) {
					types.clear();
				} else if (types.contains(6) || types.contains(7)) {
					types.clear();
				}
				types.add(type);
			}

			refreshOptBtns();
			refreshData();

		}
	};
	
	/**
	 * Maps each filter button to its type code; returns null for a view that is none of these
	 * buttons.
	 */
	private Integer getTypeByButton(View ivOption) {
		Integer type = null;

		if (ivOption.getId() == R.id.history_btn_weight) {
			type = 0;
		} else if (ivOption.getId() == R.id.history_btn_blood) {
			type = 1;
		} else if (ivOption.getId() == R.id.history_btn_glu) {
			type = 2;
		} else if (ivOption.getId() == R.id.history_btn_chol) {
			type = 3;
		} else if (ivOption.getId() == R.id.history_btn_temp) {
			type = 4;
		} else if (ivOption.getId() == R.id.history_btn_oximeter) {
			type = 5;
		} else if (ivOption.getId() == R.id.history_btn_toothbrush) {
			type = 6;
		} else if (ivOption.getId() == R.id.history_btn_tape) {
			type = 7;
		}
		
		return type;
	}

	/**
	 * Does nothing until a current user is loaded; otherwise reloads the readings for the selected
	 * types and scrolls back to the top.
	 */
	private void refreshData() {
		if (user != null) {
			List<DataPoint> dps = user.getAllDataPoints(types, false);
			historyAdapter.setDatasource(dps);
			historyAdapter.notifyDataSetChanged();
			expandableListView.setSelection(0);
		}
	}

	/**
	 * The array order does not matter: each button is looked up by its own type code.
	 */
	private void refreshOptBtns() {
		ImageButton[] btns = { ibWeight, ibGlu, ibChol, ibBlood, ibTemp,
				ibOximeter, ibToothbrush,ibTapeMeasurement };

		for (int i = 0; i < btns.length; i++) {
			// The toothbrush button is skipped, so its selected state is never changed here; null
			// entries are skipped as well.
			if (btns[i] != null && btns[i] != ibToothbrush) {
				// Unboxing is fine here because every button in the array maps to a code.
				int type = getTypeByButton(btns[i]);

				boolean isSelected = types.contains(type);
				btns[i].setSelected(isSelected);
			}
		}
	}

	private BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only clears the flag; the default filter is rebuilt at the next onResume.
			isOptionsSaved = false;
		}
	};

	public View.OnClickListener healthStdLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold an Integer, which is passed to HealthStandard.
			HealthStandard.showHealthStandard(getActivity(), (Integer) v.getTag());
		}
	};

}
