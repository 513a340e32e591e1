/*
 * Lets the user pick the app language from six tappable rows. Each row gets a press animation and
 * the shared click handler in onCreate. A tap stores the matching language code through
 * SettingsStore, closes this screen and calls MainActivity.restart(). The action bar's up arrow
 * closes the screen without changing anything.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

public class LanguageChangeActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.de_layout:
                SettingsStore.setLanguage("de");
                break;
            case R.id.en_layout:
                SettingsStore.setLanguage("en");
                break;
            case R.id.es_layout:
                SettingsStore.setLanguage("es");
                break;
            case R.id.fr_layout:
                SettingsStore.setLanguage("fr");
                break;
            case R.id.it_layout:
                SettingsStore.setLanguage("it");
                break;
            case R.id.ro_layout:
                SettingsStore.setLanguage("ro");
                break;
        }

        // finish() runs before MainActivity.restart(), so this picker is already closing when the
        // restart is requested.
        finish();
        MainActivity.restart();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_language);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The six rows are wired the same way: look up the view, add the press animation, then
        // route clicks to onClick. A new language needs its row here and a case in onClick.
        View en = findViewById(R.id.en_layout);
        ChestUtils.addPressAnimation(en);
        en.setOnClickListener(this);

        View de = findViewById(R.id.de_layout);
        ChestUtils.addPressAnimation(de);
        de.setOnClickListener(this);

        View es = findViewById(R.id.es_layout);
        ChestUtils.addPressAnimation(es);
        es.setOnClickListener(this);

        View fr = findViewById(R.id.fr_layout);
        ChestUtils.addPressAnimation(fr);
        fr.setOnClickListener(this);

        View it = findViewById(R.id.it_layout);
        ChestUtils.addPressAnimation(it);
        it.setOnClickListener(this);

        View ro = findViewById(R.id.ro_layout);
        ChestUtils.addPressAnimation(ro);
        ro.setOnClickListener(this);
    }

    /**
     * Returning true with no items inflated keeps the options menu empty while the action bar
     * still shows.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            // The up arrow only closes this screen. The language setting is left as it was.
            case android.R.id.home:
                finish();
                return true;
        }
    }
}
