/*
 * Generates a random five-character code and renders it into a 300x90 bitmap that this view shows.
 * Until refresh() is called, the view has no captcha image and getCaptchaCode() returns an empty
 * string. Each refresh() call replaces both the stored code and the bitmap together. The type and
 * dot setters take effect only on the next refresh().
 */
package com.solrabex.qdmsv2.components.qdms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.security.SecureRandom;

/**
 * The login captcha: draws a random code and keeps it, so the user's input can be checked against
 * getCaptchaCode(). Type 1 uses digits, 2 letters, 3 (and any other) both.
 */
public class QDMSCaptchaImageView extends AppCompatImageView {
    private static final int CODE_LENGTH = 5;
    private static final String DIGITS = "23456789";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

    private final SecureRandom random = new SecureRandom();
    private int captchaType = 3;
    private boolean dotNeeded;
    private String captchaCode = "";

    public QDMSCaptchaImageView(Context context) {
        this(context, null);
    }

    public QDMSCaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCaptchaType(int captchaType) {
        this.captchaType = captchaType;
    }

    public void setIsDotNeeded(boolean dotNeeded) {
        this.dotNeeded = dotNeeded;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    /**
     * Makes a new code and draws it.
     */
    public void refresh() {
        String chars = captchaType == 1 ? DIGITS : captchaType == 2 ? LETTERS : DIGITS + LETTERS;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        captchaCode = code.toString();

        Bitmap bitmap = Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#EEF2F6"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(52);
        paint.setFakeBoldText(true);
        for (int i = 0; i < captchaCode.length(); i++) {
            // Each color channel stays within 0 to 119, so every character is drawn in a dark
            // shade.
            paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            canvas.save();
            // Each character is tilted by -15 to 14 degrees around a point near its own slot.
            // Slots are 55 px apart, so character 4 is drawn at x = 20 + 4 * 55 = 240.
            canvas.rotate(random.nextInt(30) - 15, 30 + i * 55, 60);
            canvas.drawText(String.valueOf(captchaCode.charAt(i)), 20 + i * 55, 65, paint);
            canvas.restore();
        }
        if (dotNeeded) {
            // The 150 specks of radius 2 use any color and are drawn after the text, so they can
            // cover parts of it.
            for (int i = 0; i < 150; i++) {
                paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
                canvas.drawCircle(random.nextInt(300), random.nextInt(90), 2, paint);
            }
        }
        setImageBitmap(bitmap);
    }
}
