/*
 * STAND-IN for the native game engine, which is not part of this project: it takes the engine's
 * place on BreezeGame's screen. Each button makes one of the WGPlatform calls that the game makes,
 * and the text line shows marquee notices and the login, share and pay results that the engine
 * would receive as WeGame's observer.
 */
package com.tencent.pao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadeno.game.chienbinhgio.utils.ActivityWebviewer;

import java.io.ByteArrayOutputStream;

import vn.com.quadeno.mp.platform.consts.EPlatform;
import vn.com.quadeno.mp.platform.wegame.api.LoginRet;
import vn.com.quadeno.mp.platform.wegame.api.ShareRet;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatform;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatformObserver;
import vn.com.quadeno.mp.platform.wegame.api.WakeupRet;

public class GameEngineStandIn implements WGPlatformObserver {
	public static final String WEB_PAGE_URL = "http://static.publisher.example/news.html";
	private final Activity activity;
	private final LinearLayout view;
	private final TextView notice;
	private LoginRet login = new LoginRet();

	public GameEngineStandIn(Activity activity) {
		this.activity = activity;
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		notice = new TextView(activity);
		notice.setTextColor(Color.BLACK);
		view.addView(notice);
		addButton("Đăng nhập", new Runnable() {
			public void run() {
				WGPlatform.WGLogin(EPlatform.ePlatform_Zalo);
			}
		});
		addButton("Mời bạn", new Runnable() {
			public void run() {
				WGPlatform.WGSendToWeixin(0, "Mời bạn", "Cùng chơi Chiến Binh Gió nhé!", WEB_PAGE_URL, "MSG_INVITE", null, 0);
			}
		});
		addButton("Chia sẻ ảnh", new Runnable() {
			public void run() {
				byte[] photo = photo();
				WGPlatform.WGSendToWeixinWithPhoto(0, "MSG_HIGH_SCORE", photo, photo.length);
			}
		});
		addButton("Nạp kim cương", new Runnable() {
			public void run() {
				WGPlatform.launchPay(100, login.open_id, "", WGPlatform.WGGetPf("zalo"), "", "diamond_100");
			}
		});
		addButton("Tin tức", new Runnable() {
			public void run() {
				Intent intent = new Intent(GameEngineStandIn.this.activity, ActivityWebviewer.class);
				intent.putExtra("webview_url", WEB_PAGE_URL);
				GameEngineStandIn.this.activity.startActivity(intent);
			}
		});
		addButton("Đăng xuất", new Runnable() {
			public void run() {
				WGPlatform.WGLogout(true);
				login = new LoginRet();
				showNotice("Đã đăng xuất");
			}
		});
	}

	private void addButton(String label, final Runnable call) {
		Button button = new Button(activity);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call.run();
			}
		});
		view.addView(button);
	}

	private static byte[] photo() {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(255, 152, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public View getView() {
		return view;
	}

	public void showNotice(String text) {
		notice.setText(text);
	}

	public void Init() {
		showNotice("Sẵn sàng");
	}

	public void OnLoginNotify(LoginRet ret) {
		if (ret.flag == 0)
			login = ret;
		showNotice("Đăng nhập: flag " + ret.flag + ", open_id " + ret.open_id);
	}

	public void OnShareNotify(ShareRet ret) {
		showNotice("Chia sẻ: errCode " + ret.errCode);
	}

	public void OnWakeupNotify(WakeupRet ret) {
		showNotice("Đánh thức: open_id " + ret.open_id);
	}
}
