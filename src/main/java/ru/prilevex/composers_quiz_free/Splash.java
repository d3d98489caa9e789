/*
 * Starts Main and finishes at once, so this launch activity shows nothing and Back never returns
 * to it.
 */
package ru.prilevex.composers_quiz_free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startActivity(new Intent(this, Main.class));
    finish();
  }
}
