/*
 * Shows two swiped pages, prices and settings, and a menu that opens WebActivity.
 */
package com.weltenex.preciadoresled;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** Holds the prices (listener 0) and the settings (listener 1), one page each. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops listeners left by an earlier MainActivity's fragments, so connection callbacks
        // reach only this screen's pages.
        Conexion.getInstance().listeners.clear();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only when no fragment exists yet for the position.
                return position == 0 ? new VistaFragment() : new AjustesFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Precios" : "Ajustes";
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Equipos");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The menu has a single item, so any selection opens WebActivity.
        startActivity(new Intent(this, WebActivity.class));
        return true;
    }
}
