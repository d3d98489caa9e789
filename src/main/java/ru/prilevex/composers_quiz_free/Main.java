package ru.prilevex.composers_quiz_free;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Main extends AppCompatActivity {
    private int[] codeOrder;
    private byte[] ivAuthor;
    private byte[] ivTitle;
    Resources resources;
    NewSwitcher switcher;
    boolean landscape;
    List<Integer> questionOrder;
    List<Question> questions;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Parses six binary digits starting at i; for example, "000101" gives 5.
     */
    private int readSixBits(String str, int i) {
        return Integer.parseInt(str.substring(i, i + 6), 2);
    }

    // Decrypts string resource i; the AES key is taken from string resource i2.
    private String decryptString(int i, int i2, boolean z) {
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key is the first 16 bytes decoded after the first 20 characters. z chooses
            // ivAuthor over ivTitle.
            instance.init(2, new SecretKeySpec(Base64.decode(this.resources.getString(i2).substring(20), 0), 0, 16, "AES"), new IvParameterSpec(z ? this.ivAuthor : this.ivTitle));
            return new String(instance.doFinal(Base64.decode(this.resources.getString(i), 0)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void requestPermission(String str) {
        // 0 is PERMISSION_GRANTED, so only permissions not yet granted are requested, all with
        // request code 1.
        if (ActivityCompat.checkSelfPermission(this, str) != 0) {
            ActivityCompat.requestPermissions(this, new String[]{str}, 1);
        }
    }

    /**
     * A saved preference overrides the integer resource of the same name. Without either, the
     * value is 0.
     */
    int getIntSetting(String str) {
        int identifier = this.resources.getIdentifier(str, "integer", getPackageName());
        return getPreferences(0).getInt(str, identifier != 0 ? this.resources.getInteger(identifier) : 0);
    }

    @SuppressLint("DefaultLocale")
    String getKText(int i) {
        // Positions past codeOrder give "" without decrypting. Otherwise codeOrder[i] names the
        // resource; for example, 7 becomes "k07".
        return i < this.codeOrder.length ? decryptString(this.resources.getIdentifier(String.format("k%02d", this.codeOrder[i]), "string", getPackageName()), R.string.k08, false) : "";
    }

    @SuppressLint("DefaultLocale")
    String getNText(int i) {
        return decryptString(this.resources.getIdentifier(String.format("n%02d", i), "string", getPackageName()), R.string.n23, false);
    }

    @SuppressLint("DefaultLocale")
    String getIText(int i) {
        return decryptString(this.resources.getIdentifier(String.format("i%02d", i), "string", getPackageName()), R.string.i37, true);
    }

    void loadQuestions() {
        int intSetting = getIntSetting("vop");
        // The lists are rebuilt only when missing or shorter than the "vop" and "var" settings.
        // Otherwise the earlier shuffle is kept.
        if (this.questions == null || this.questionOrder == null || this.questions.size() < intSetting || this.questionOrder.size() < getIntSetting("var")) {
            int i = 0;
            this.questionOrder = new ArrayList();
            while (i < this.codeOrder.length) {
                this.questionOrder.add(i);
                i++;
            }
            this.questions = new ArrayList();
            // Each entry packs four 6-bit fields into 24 bits.
            for (int parseInt : this.resources.getIntArray(R.array.mupa)) {
                // OR-ing in bit 24 forces 25 binary digits so leading zeros survive, and dropping
                // the first digit leaves exactly 24. For example, 5 becomes 21 zeros then 101.
                // Entries must stay below 2^24.
                String substring = Integer.toBinaryString(parseInt | 16777216).substring(1);
                this.questions.add(new Question(Integer.valueOf(readSixBits(substring, 0)), "", readSixBits(substring, 12), readSixBits(substring, 18), readSixBits(substring, 6)));
            }
            Collections.shuffle(this.questions);
            // subList throws if "vop" exceeds the number of entries.
            this.questions = this.questions.subList(0, intSetting);
        }
    }

    public void onBackPressed() {
        View currentView = this.switcher.getCurrentView();
        // Only a QuizPanel at stage 0 leaves the activity. Anywhere else, Back returns home.
        if ((currentView instanceof QuizPanel) && ((QuizPanel) currentView).stage == 0) {
            super.onBackPressed();
        } else {
            this.switcher.showHome();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean z = true;
        // 2 is ORIENTATION_LANDSCAPE.
        if (configuration.orientation != 2) {
            z = false;
        }
        this.landscape = z;
        View currentView = this.switcher.getCurrentView();
        if (currentView instanceof QuizPanel) {
            ((QuizPanel) currentView).applyLayout(this.landscape);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.resources = getResources();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The theme is set before setContentView so that inflated views pick it up.
        setTheme(ThemeHelper.getThemeStyle(this));
        setContentView(R.layout.activity);
        this.switcher = (NewSwitcher) findViewById(R.id.perek);
        byte[] bytes = this.resources.getString(R.string.avtor).getBytes();
        // ivTitle is the last 16 bytes of "avtor", which must be at least 16 bytes long.
        this.ivTitle = Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length);
        // This must come to exactly 16 bytes, or cipher init fails and decryptString returns "".
        this.ivAuthor = this.resources.getString(R.string.market).substring(4).getBytes();
        String[] strArr = null;
        try {
            // 4096 is GET_PERMISSIONS, which fills requestedPermissions.
            strArr = getPackageManager().getPackageInfo(getPackageName(), 4096).requestedPermissions;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (strArr != null) {
            for (String str2 : strArr) {
                requestPermission(str2);
            }
        }
        this.codeOrder = this.resources.getIntArray(R.array.kost);
    }

    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Reapplies the layout when focus returns, in case the orientation changed meanwhile.
        onConfigurationChanged(this.resources.getConfiguration());
    }
}
