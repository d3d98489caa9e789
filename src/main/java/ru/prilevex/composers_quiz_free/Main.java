/*
 * Runs the quiz activity. On creation it chooses a theme, inflates the layout that holds the
 * NewSwitcher, derives two initialization vectors from string resources, requests each permission
 * the package declares and loads the composer order array. Composer names and track texts are
 * stored encrypted in string resources named by a letter and two digits, and are decrypted with
 * AES-CBC on each request. Questions are unpacked from a packed int array, shuffled and cut to the
 * configured count. Configuration and focus changes both push the orientation into a shown
 * QuizPanel.
 */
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
    List<Integer> composerIds;
    List<Question> questions;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Reads the six characters starting at i as a binary number, giving 0 to 63; for example
     * "000101" yields 5. Fewer than six remaining characters make substring throw.
     */
    private int readSixBits(String str, int i) {
        return Integer.parseInt(str.substring(i, i + 6), 2);
    }

    // Decrypts string resource textId; the AES key is taken from string resource keyId.
    private String decryptString(int textId, int keyId, boolean info) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key is the first 16 bytes decoded after the first 20 characters. info chooses
            // ivAuthor over ivTitle.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(this.resources.getString(keyId).substring(20), Base64.DEFAULT), 0, 16, "AES"), new IvParameterSpec(info ? this.ivAuthor : this.ivTitle));
            // Any failure, such as a missing resource, wrong padding or a bad key or IV length, is
            // caught and becomes an empty string. Callers therefore cannot tell a decryption error
            // from empty text.
            return new String(cipher.doFinal(Base64.decode(this.resources.getString(textId), Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void requestPermission(String permission) {
        // Only permissions not yet granted are requested, all with request code 1.
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    /**
     * The default is an integer resource with the same name as the preference key. It is 0 when no
     * such resource exists, since getIdentifier returns 0 then.
     */
    int getIntSetting(String key) {
        int defaultId = this.resources.getIdentifier(key, "integer", getPackageName());
        return getPreferences(MODE_PRIVATE).getInt(key, defaultId != 0 ? this.resources.getInteger(defaultId) : 0);
    }

    @SuppressLint("DefaultLocale")
    String getComposerName(int i) {
        // Index i goes through codeOrder, so the stored code picks the resource: codeOrder[i] = 7
        // looks up "k07". An i past the end of the array gives an empty string without decrypting
        // anything.
        return i < this.codeOrder.length ? decryptString(this.resources.getIdentifier(String.format("k%02d", this.codeOrder[i]), "string", getPackageName()), R.string.k08, false) : "";
    }

    @SuppressLint("DefaultLocale")
    String getTrackText(int i) {
        // The number is zero-padded to two digits, so i = 3 looks up "n03"; from 100 upward the
        // name has three digits.
        return decryptString(this.resources.getIdentifier(String.format("n%02d", i), "string", getPackageName()), R.string.n23, false);
    }

    @SuppressLint("DefaultLocale")
    String getTrackInfo(int i) {
        // Unlike the two lookups above, this one passes info = true, so the IV comes from ivAuthor
        // and the key from a different resource.
        return decryptString(this.resources.getIdentifier(String.format("i%02d", i), "string", getPackageName()), R.string.i37, true);
    }

    void loadQuestions() {
        int questionCount = getIntSetting("vop");
        // The lists are rebuilt only when nothing is loaded yet or when they are smaller than the
        // current settings need. A lowered question count therefore keeps the old, longer shuffled
        // list.
        if (this.questions == null || this.composerIds == null || this.questions.size() < questionCount || this.composerIds.size() < getIntSetting("var")) {
            this.composerIds = new ArrayList<>();
            for (int i = 0; i < this.codeOrder.length; i++) {
                this.composerIds.add(i);
            }
            this.questions = new ArrayList<>();
            // Each entry packs four 6-bit fields into 24 bits.
            for (int packed : this.resources.getIntArray(R.array.mupa)) {
                // OR-ing in bit 24 forces a 25-digit binary string, and dropping its leading 1
                // leaves exactly 24 digits, zeros included; packed = 5 gives 21 zeros followed by
                // "101". This relies on each entry fitting in 24 bits.
                String bits = Integer.toBinaryString(packed | 16777216).substring(1);
                // The groups reach the constructor out of order: bits 0, 12 and 18 fill arguments
                // one, three and four, bits 6 go last, and an empty string is second.
                this.questions.add(new Question(readSixBits(bits, 0), "", readSixBits(bits, 12), readSixBits(bits, 18), readSixBits(bits, 6)));
            }
            Collections.shuffle(this.questions);
            // subList returns a view of the shuffled list. A question count larger than the array
            // makes it throw IndexOutOfBoundsException.
            this.questions = this.questions.subList(0, questionCount);
        }
    }

    public void onBackPressed() {
        View currentView = this.switcher.getCurrentView();
        // Back leaves the activity only from a QuizPanel at stage 0; from any other screen or
        // stage it returns to a fresh home panel.
        if ((currentView instanceof QuizPanel) && ((QuizPanel) currentView).stage == 0) {
            super.onBackPressed();
        } else {
            this.switcher.showHome();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        View currentView = this.switcher.getCurrentView();
        if (currentView instanceof QuizPanel) {
            ((QuizPanel) currentView).applyLayout(this.landscape);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.resources = getResources();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(ThemeHelper.getThemeStyle(this));
        setContentView(R.layout.activity);
        this.switcher = (NewSwitcher) findViewById(R.id.perek);
        byte[] bytes = this.resources.getString(R.string.avtor).getBytes();
        // ivTitle is the last 16 bytes of one string resource in the default charset. A string
        // shorter than 16 bytes makes copyOfRange throw.
        this.ivTitle = Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length);
        // AES-CBC needs ivAuthor to be exactly 16 bytes. Any other length makes cipher.init fail,
        // and decryptString then returns an empty string.
        this.ivAuthor = this.resources.getString(R.string.market).substring(4).getBytes();
        String[] permissions = null;
        try {
            // If the package's own info cannot be found, permissions stays null and nothing is
            // requested.
            permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (permissions != null) {
            for (String permission : permissions) {
                requestPermission(permission);
            }
        }
        // codeOrder maps a composer index to the number used in that composer's resource name.
        this.codeOrder = this.resources.getIntArray(R.array.kost);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes rerun the configuration handler with the current configuration, so the
        // quiz layout is applied even when the window first gains focus without any rotation.
        onConfigurationChanged(this.resources.getConfiguration());
    }
}
