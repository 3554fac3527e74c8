/*
 * Turns messages posted for MenuActivity into UI work on that activity, chosen by msg.what. The
 * work refreshes the subscription banner, the credit and folder-count labels and the fax list, and
 * shows share, rating, notice and expiry dialogs or toasts. Each case reads and writes the held
 * activity's fields directly, so those views, dialogs and prefs must exist when the message
 * arrives. Message 2 starts a RefreshRunnable thread, and message 1001 signs out of Google and
 * relaunches the app. Message 12 uses the two private helpers to capture and blur the screen
 * behind a dialog.
 */
package com.example.faxtest.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.base.CloseDialogClickListener;
import app.base.ShareAppClickListener;
import app.base.SubscribeClickListener;

public final class UiHandler extends Handler {
    /**
     * Package-private so that RefreshRunnable can reach the activity through the handler.
     */
    final MenuActivity menu;

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * creates it, so messages are handled on that thread.
     */
    public UiHandler(MenuActivity activity) {
        this.menu = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes without a case leave the switch and do nothing. Codes 0, 6, 16 and 18 only refresh
        // the subscription banner.
        switch (msg.what) {
            case 0:
                this.menu.updateSubscriptionBanner();
                return;
            case 1:
                this.menu.pointText.setText(this.menu.credits+"");
                return;
            case 2:
                this.menu.pointText.setText(this.menu.credits+"");
                this.menu.updateSubscriptionBanner();
                // The count and fax-list reload runs on a new thread, not on this handler's
                // thread.
                new Thread(new RefreshRunnable(UiHandler.this)).start();
                return;
            case 3:
                // The adapter gets the current list before it is notified, and an empty list hides
                // the recycler.
                menu.adapter.setItems(menu.faxList);
                menu.adapter.notifyDataSetChanged();
                if (menu.faxList.size()>0){
                    menu.recyclerView.setVisibility(View.VISIBLE);
                }else {
                    menu.recyclerView.setVisibility(View.GONE);
                }
                if (menu.faxList.size() > 0) {
                    // A non-empty list also starts a FaxListTask on the activity's executor, the
                    // same step RefreshRunnable takes after it reloads.
                    menu.new FaxListTask().executeOnExecutor(menu.executor, new String[0]);
                    return;
                }
                return;
            case 4:
                // Each folder label is shown only for a positive count. A zero or negative count
                // hides the label and blanks its text.
                if (menu.receivedCount > 0) {
                    menu.receivedCountText.setVisibility(View.VISIBLE);
                    if (menu.pendingCount > 0) {
                        // With pending faxes the label reads pending over received. For example,
                        // pendingCount 2 and receivedCount 5 give "2/5".
                        menu.receivedCountText.setText(menu.pendingCount + "/" + menu.receivedCount);
                    } else {
                        TextView textView = menu.receivedCountText;
                        StringBuilder sb = new StringBuilder();
                        sb.append(menu.receivedCount);
                        sb.append("");
                        textView.setText(sb.toString());
                    }
                } else {
                    menu.receivedCountText.setVisibility(View.GONE);
                    menu.receivedCountText.setText(" ");
                }
                if (menu.failedCount > 0) {
                    menu.failedCountText.setVisibility(View.VISIBLE);
                    TextView textView2 = menu.failedCountText;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(menu.failedCount);
                    sb2.append("");
                    textView2.setText(sb2.toString());
                } else {
                    menu.failedCountText.setVisibility(View.GONE);
                    menu.failedCountText.setText(" ");
                }
                if (menu.draftCount > 0) {
                    menu.draftCountText.setVisibility(View.VISIBLE);
                    TextView textView3 = menu.draftCountText;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(menu.draftCount);
                    sb3.append("");
                    textView3.setText(sb3.toString());
                } else {
                    menu.draftCountText.setVisibility(View.GONE);
                    menu.draftCountText.setText(" ");
                }
                if (menu.sentCount > 0) {
                    menu.sentCountText.setVisibility(View.VISIBLE);
                    TextView textView4 = menu.sentCountText;
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(menu.sentCount);
                    sb4.append("");
                    textView4.setText(sb4.toString());
                } else {
                    menu.sentCountText.setVisibility(View.GONE);
                    menu.sentCountText.setText(" ");
                }
                if (menu.scannerCount > 0) {
                    menu.scanCountText.setVisibility(View.VISIBLE);
                    TextView textView5 = menu.scanCountText;
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append(menu.scannerCount);
                    sb5.append("");
                    textView5.setText(sb5.toString());
                    return;
                }
                menu.scanCountText.setVisibility(View.GONE);
                menu.scanCountText.setText("");
                return;
            case 5:
                // The holiday dialog is dismissed only if it exists and is showing. The promotion
                // views are hidden and the animations stopped in either case.
                if (menu.holidayDialog != null && menu.holidayDialog.isShowing()) {
                    menu.holidayDialog.dismiss();
                }
                menu.thanksgivingButton.setVisibility(View.GONE);
                menu.topSubLayout.setVisibility(View.GONE);
                menu.buyCreditLayout.setVisibility(View.GONE);
                menu.stopAnimations();
                return;
            case 6:
                this.menu.updateSubscriptionBanner();
                return;
            case 10:
                final Dialog shareDialog;
                View shareView;
                // themeMode 1 picks the night variant of the share layout, and any other value
                // uses the default one.
                if (menu.themeMode == 1) {
                    shareView = LayoutInflater.from(menu).inflate(R.layout.share_app_dialog_night, null);
                } else {
                    shareView = LayoutInflater.from(menu).inflate(R.layout.share_app_dialog, null);
                }
                shareDialog = new Dialog(menu);
                shareDialog.setContentView(shareView);
                Typeface robotoTypeface = Typeface.createFromAsset(menu.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                ImageView cancelIV = (ImageView) shareView.findViewById(R.id.cancel_iv);
                ImageView shareImage = (ImageView) shareView.findViewById(R.id.seccesspic);
                TextView shareTV = (TextView) shareView.findViewById(R.id.share_tv);
                TextView tv1 = (TextView) shareView.findViewById(R.id.tv_1);
                TextView tv2 = (TextView) shareView.findViewById(R.id.tv_2);
                tv1.setTypeface(robotoTypeface);
                tv2.setTypeface(menu.boldTypeface);
                ViewGroup.LayoutParams layoutparams = shareImage.getLayoutParams();
                // The image width is 566/800 of the screen width, using integer division. For
                // example, screenWidth 1080 gives 611280 / 800 = 764, and the height is that width
                // times the fixed ratio, cast down to 593.
                int width= 566* menu.screenWidth /800;
                layoutparams.width=width;
                layoutparams.height=(int)(width* 0.7773851590106007);

                shareImage.setLayoutParams(layoutparams);

                shareTV.setOnClickListener(new ShareAppClickListener(menu, shareDialog));
                cancelIV.setOnClickListener(new CloseDialogClickListener(shareDialog));
                // The dialog is shown only while the activity is not finishing, and a show() that
                // throws is caught and logged.
                if (!menu.isFinishing()) {
                    try {
                        shareDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The dialog window gets the same width as the image. These attributes are set
                // even when show() was skipped.
                Window window = shareDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = width;
                window.setAttributes(lp);
                return;
            case 11:
                // The rating dialog is considered only if rate_time is 0, its default when never
                // stored, or more than 86400000 ms (24 hours) old. For example, a stamp from 25
                // hours earlier passes and one from 23 hours earlier does not.
                long currentTime = System.currentTimeMillis();
                long rateTime = this.menu.prefs.getLong("rate_time", 0L);
                if ((rateTime == 0 || (rateTime > 0 && currentTime - rateTime > 86400000)) && !this.menu.isFinishing()) {
                    if (this.menu.rateDialog != null && !this.menu.rateDialog.isShowing()) {
                        try {
                            this.menu.rateDialog.show();
                            // The timestamp is stored only after show() returns, so a show() that
                            // throws leaves the old stamp and the check passes again. commit()
                            // writes synchronously.
                            this.menu.prefs.edit().putLong("rate_time", System.currentTimeMillis()).commit();
                            int width2 = this.menu.screenWidth * 566 / 800;
                            Window window2 = this.menu.rateDialog.getWindow();
                            WindowManager.LayoutParams params2 = window2.getAttributes();
                            params2.width = width2;
                            window2.setAttributes(params2);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                return;
            case 12:
                if (menu.oopsDialog != null && !menu.oopsDialog.isShowing()) {
                    // The background is a screenshot shrunk to a quarter, blurred with radius 5
                    // and scaled back up by 4. For example, 1080x1920 becomes 270x480 and then
                    // 1080x1920 again, and the blur touches 16 times fewer pixels.
                    Bitmap screenshot = ScreenShot(menu);
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.25f, 0.25f);
                    Bitmap smallBmp = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight(), matrix, true);
                    // fastBlur returns null only for a radius below 1, so radius 5 yields a bitmap
                    // here.
                    Bitmap blurredBmp = fastBlur(smallBmp, 5);
                    Matrix scaleBack = new Matrix();
                    scaleBack.postScale(4.0f, 4.0f);
                    Bitmap dstBmp = Bitmap.createBitmap(blurredBmp, 0, 0, blurredBmp.getWidth(), blurredBmp.getHeight(), scaleBack, true);
                    // The dialog is shown only if its owner activity is known and not finishing;
                    // otherwise the case returns without showing it.
                    Activity activity = menu.oopsDialog.getOwnerActivity();
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            menu.oopsDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(menu.getResources(), dstBmp));
                            menu.oopsDialog.show();
                            return;
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                }
                return;
            case 13:
                // The API notice dialog is built once and kept in pendingDialog. Later messages
                // re-show it only when it is not already visible.
                if (menu.pendingDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(menu);
                    builder.setMessage(menu.getResources().getString(R.string.api_support_meg));
                    builder.setNegativeButton(menu.getResources().getString(R.string.ok), null);
                    menu.pendingDialog = builder.create();
                    menu.pendingDialog.show();
                } else if (!menu.pendingDialog.isShowing()) {
                    menu.pendingDialog.show();
                    return;
                } else {
                    return;
                }
                return;
            case 15:
                // A new expiry dialog is built for each message, and its positive button hands the
                // activity to SubscribeClickListener.
                final AlertDialog.Builder builder = new AlertDialog.Builder(menu);
                builder.setMessage(menu.getResources().getString(R.string.expire_notice));
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.resubscribe, new SubscribeClickListener(menu));
                builder.create().show();
                return;
            case 16:
                menu.updateSubscriptionBanner();
                return;
            case 17:
                menu.updateSubscriptionBanner();
                // Concatenation turns msg.obj into text, so a null object becomes "null", which
                // matches no SKU.
                String sku = msg.obj + "";
                int days = msg.arg1;
                String renewPeriod = "";
                int indexa = -1;
                // The SKU's position in subscriptionSkus picks the period: 1 is month, 2 or 3 is
                // year. Any other index, including -1 for an unknown SKU, gives week.
                if (menu.subscriptionSkus.contains(sku)){
                    indexa  = menu.subscriptionSkus.indexOf(sku);
                }
                if(indexa ==1){
                    renewPeriod = "month";
                }else if(indexa ==2||indexa ==3){
                    renewPeriod = "year";
                }else {
                    renewPeriod = "week";
                }
                // show_expire_pop defaults to true and is set to false after the toast, so later
                // messages skip the toast while the flag stays false.
                Boolean show = menu.prefs.getBoolean("show_expire_pop", true);
                if (show){
                    // In the template, "xxx" is replaced by the days left and "XXX" by the period.
                    // String.replace is case-sensitive, so each placeholder is filled separately.
                    Toast toast = Toast.makeText(menu, menu.getResources().getString(R.string.expire_pop_notice).replace("xxx", days+"").replace("XXX",renewPeriod), Toast.LENGTH_LONG);
                    toast.show();
                    menu.prefs.edit().putBoolean("show_expire_pop",false).commit();
                }
                return;
            case 18:
                menu.updateSubscriptionBanner();
                return;
            case 19:
                menu.updateSubscriptionBanner();
                // The static fax number follows a space, and a null number prints as "null".
                Toast smartCallerToast = Toast.makeText(menu, menu.getResources().getString(R.string.caller_id_update) +" "+ MyApplication.faxNumber, Toast.LENGTH_LONG);
                smartCallerToast.show();
                return;
            case -1:
                // With a non-empty identityId only the banner refreshes. Otherwise the subscribe
                // layout is shown and the rec_subscribed preference is read again into the
                // activity.
                if (!TextUtils.isEmpty(menu.identityId)){
                    menu.updateSubscriptionBanner();
                } else {
                    menu.topSubLayout.setVisibility(View.VISIBLE);
                    menu.buyCreditLayout.setVisibility(View.GONE);
                    menu.recSubscribed = menu.prefs.getBoolean("rec_subscribed", false);
                    // When subscribed, the receive bar is hidden and animations are stopped.
                    // Otherwise the banner animation starts only while isAnimating is false, so a
                    // running animation is not started again.
                    if (menu.recSubscribed) {
                        menu.receiveSubBar.setVisibility(View.GONE);
                        menu.stopAnimations();

                    } else if (!menu.isAnimating) {
                        Log.e("setAnim1", "check>>>>>>>>>>>");
                        menu.startBannerAnimation();
                    }
                }
                return;
            case 1001:
                // Signs out of Google using default sign-in options that request email, then
                // clears the static fax number and relaunches the app's launch activity.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(menu, gso);
                mGoogleSignInClient.signOut();

                MyApplication.faxNumber = null;
                String getFaxNumber = MyApplication.faxNumber;

                // Restarting APP
                Intent mStartActivity = menu.getPackageManager().getLaunchIntentForPackage(menu.getPackageName());
                // NEW_TASK together with CLEAR_TASK starts the launch activity in a new task and
                // finishes every activity in the existing task.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                menu.startActivity(mStartActivity);
                break;
        }
    }

    /**
     * Reads the decor view through its drawing cache and crops it from the top-left corner to the
     * display's pixel width and height. The cache is destroyed once the crop is made.
     */
    private static Bitmap ScreenShot(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bmp = decorView.getDrawingCache();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;
        bmp = Bitmap.createBitmap(bmp, 0, 0, screenWidth, screenHeight);
        decorView.destroyDrawingCache();
        System.currentTimeMillis();
        return bmp;
    }

    // Stack blur on a mutable copy of the bitmap; returns null when radius < 1.
    private static Bitmap fastBlur(Bitmap source, int radius) {
        // The blur works on a mutable copy, so the source bitmap's pixels are not changed.
        Bitmap bitmap = source.copy(source.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        // div is the window length 2r+1, for example 11 for radius 5.
        int div = radius + radius + 1;
        int[] red = new int[size];
        int[] green = new int[size];
        int[] blue = new int[size];
        // edge caches the clamped index of the pixel entering the window. Both passes reuse it, so
        // it is sized for the longer side.
        int[] edge = new int[Math.max(width, height)];
        // half equals r+1, and divSum is (r+1)^2, the total of the triangular weights 1..r+1..1.
        // For example, 1+2+3+4+5+6+5+4+3+2+1 = 36.
        int half = div + 1 >> 1;
        int divSum = half * half;
        // divTable turns any weighted sum into its average by lookup instead of division. With
        // divSum 36 the largest sum is 255 * 36 = 9180, below the table size of 9216.
        int tableSize = divSum * 256;
        int[] divTable = new int[tableSize];
        for (int i = 0; i < tableSize; i++) {
            divTable[i] = i / divSum;
        }
        // stack is a ring buffer of the div RGB triples now inside the window.
        int[][] stack = new int[div][3];
        int weightBase = radius + 1;
        int index = 0;
        int rowStart = 0;
        // The horizontal pass blurs each row into the red, green and blue arrays. It leaves pixels
        // unchanged, so the alpha bytes remain for the vertical pass.
        for (int y = 0; y < height; y++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOut = 0;
            int gOut = 0;
            int bOut = 0;
            int rIn = 0;
            int gIn = 0;
            int bIn = 0;
            // Seeds the window around x = 0, clamping indexes to the row. Each entry has weight
            // r+1-|i|; entries with i <= 0 go to the Out totals and those with i > 0 to the In
            // totals.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
                int[] entry = stack[i + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = weightBase - Math.abs(i);
                rSum += entry[0] * weight;
                gSum += entry[1] * weight;
                bSum += entry[2] * weight;
                if (i > 0) {
                    rIn += entry[0];
                    gIn += entry[1];
                    bIn += entry[2];
                } else {
                    rOut += entry[0];
                    gOut += entry[1];
                    bOut += entry[2];
                }
            }
            int stackPointer = radius;
            // Each step writes the average and subtracts the Out totals. It then overwrites the
            // oldest slot with the pixel r+1 to the right, clamped to maxX, adds it to In and the
            // sum, and moves the new centre entry from In to Out.
            for (int x = 0; x < width; x++) {
                red[index] = divTable[rSum];
                green[index] = divTable[gSum];
                blue[index] = divTable[bSum];
                rSum -= rOut;
                gSum -= gOut;
                bSum -= bOut;
                int[] entry = stack[(stackPointer - radius + div) % div];
                rOut -= entry[0];
                gOut -= entry[1];
                bOut -= entry[2];
                // edge depends only on x, so it is filled on the first row and reused for later
                // rows.
                if (y == 0) {
                    edge[x] = Math.min(x + radius + 1, maxX);
                }
                int pixel = pixels[rowStart + edge[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                rIn += entry[0];
                gIn += entry[1];
                bIn += entry[2];
                rSum += rIn;
                gSum += gIn;
                bSum += bIn;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                rOut += entry[0];
                gOut += entry[1];
                bOut += entry[2];
                rIn -= entry[0];
                gIn -= entry[1];
                bIn -= entry[2];
                index++;
            }
            rowStart += width;
        }
        // The vertical pass slides the same window down each column of the channel arrays and
        // writes into pixels.
        for (int x = 0; x < width; x++) {
            int offset = -radius * width;
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOut = 0;
            int gOut = 0;
            int bOut = 0;
            int rIn = 0;
            int gIn = 0;
            int bIn = 0;
            // offset starts r rows above the top, is clamped to row 0, and stops at maxY. For
            // example, radius 5 and height 3 seed row 0 six times, row 1 once and row 2 four
            // times.
            for (int i = -radius; i <= radius; i++) {
                int pos = Math.max(0, offset) + x;
                int[] entry = stack[i + radius];
                entry[0] = red[pos];
                entry[1] = green[pos];
                entry[2] = blue[pos];
                int weight = weightBase - Math.abs(i);
                rSum += red[pos] * weight;
                gSum += green[pos] * weight;
                bSum += blue[pos] * weight;
                if (i > 0) {
                    rIn += entry[0];
                    gIn += entry[1];
                    bIn += entry[2];
                } else {
                    rOut += entry[0];
                    gOut += entry[1];
                    bOut += entry[2];
                }
                if (i < maxY) {
                    offset += width;
                }
            }
            int pos = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // Keeps the alpha byte from pixels and replaces only the RGB bits with the
                // averaged channels.
                pixels[pos] = pixels[pos] & ~0xffffff | divTable[rSum] << 16 | divTable[gSum] << 8 | divTable[bSum];
                rSum -= rOut;
                gSum -= gOut;
                bSum -= bOut;
                int[] entry = stack[(stackPointer - radius + div) % div];
                rOut -= entry[0];
                gOut -= entry[1];
                bOut -= entry[2];
                // The offset of the entering row, min(y + r + 1, maxY) * width, depends only on y,
                // so it is computed in the first column and reused.
                if (x == 0) {
                    edge[y] = Math.min(y + weightBase, maxY) * width;
                }
                int next = edge[y] + x;
                entry[0] = red[next];
                entry[1] = green[next];
                entry[2] = blue[next];
                rIn += entry[0];
                gIn += entry[1];
                bIn += entry[2];
                rSum += rIn;
                gSum += gIn;
                bSum += bIn;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                rOut += entry[0];
                gOut += entry[1];
                bOut += entry[2];
                rIn -= entry[0];
                gIn -= entry[1];
                bIn -= entry[2];
                pos += width;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
