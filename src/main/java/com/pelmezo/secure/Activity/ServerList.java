/*
 * Lists VPN servers grouped by country, with an automatic-connection row on top, and passes the
 * user's choice back to the Main activity. onCreate copies the groups from Utils._utilsDataModels
 * into the adapter, pings each server, and refreshes the list as round-trip times arrive. Picking
 * a server stops the VPN, stores the server and connection flags on Main's intent, and recreates
 * Main. Picking the top row calls Main.autoConnect. After either choice the screen closes through
 * onBackPressed, which collapses every group first.
 */
package com.pelmezo.secure.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qiniu.android.netdiag.Output;
import com.qiniu.android.netdiag.Ping;
import com.pelmezo.secure.Extra.DataModel;
import com.pelmezo.secure.Extra.ServerModel;
import com.pelmezo.secure.Extra.Utils;
import com.pelmezo.secure.Interface.ServerCallBack;
import com.pelmezo.secure.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ServerList extends AppCompatActivity {

    ArrayList<DataModel> _serverList;

    RecyclerView _serverRecyclerView;
    com.pelmezo.secure.Adapter.ServerList _serverListAdapter;

    Toolbar _serverToolbar;

    AdView _serverAdView;

    /**
     * Maps each country's display name in the default locale to its ISO code, e.g. "Germany" to
     * "DE" under an English locale.
     */
    Map<String, String> _serverCountries;

    ServerCallBack serverCallBack = (position, server) -> {

        //on server selection
        if (server != null) {

            // A server with an empty OVPN config is rejected with a toast, and the screen stays
            // open because the early return skips onBackPressed.
            if (server.getOvpnBase().equals("")) {
                Toast.makeText(this, getString(R.string.server_list_error_message), Toast.LENGTH_LONG).show();
                return;

            } else {

                //check is current server
                if (Main.getInstance()._mainCurrentServer != null) {

                    // Choosing the server already in use only closes the list.
                    if (!Main.getInstance()._mainCurrentServer.getId().equals(server.getId())) {

                        //disconnect previous one then auto connect to that one
                        Main.getInstance().stopVpn();

                        // Main's intent is changed in place before recreate(), so the new Main
                        // instance reads the chosen server, autoConnection true and fastConnection
                        // false from getIntent().
                        Intent intent = Main.getInstance().getIntent();
                        intent.putExtra(ServerModel.class.getCanonicalName(), server);
                        intent.putExtra("fastConnection", false);
                        intent.putExtra("autoConnection", true);
                        Main.getInstance().recreate();

                    }

                } else {

                    Main.getInstance().stopVpn();

                    Intent intent = Main.getInstance().getIntent();
                    intent.putExtra(ServerModel.class.getCanonicalName(), server);
                    intent.putExtra("fastConnection", false);
                    intent.putExtra("autoConnection", true);
                    Main.getInstance().recreate();
                }

            }
        }
        //profile
        else {
            // A null server comes from the top row at position 0.
            Main.getInstance().autoConnect();
        }

        onBackPressed();

    };

    /**
     * Discards ping's line-by-line output; only the final result callback is used.
     */
    Output output = line -> {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);

        _serverCountries = new HashMap<>();
        for (String countryCode : Locale.getISOCountries()) {
            Locale locale = new Locale("", countryCode);
            _serverCountries.put(locale.getDisplayCountry(), countryCode);
        }

        _serverToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_serverToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title);

        _serverList = new ArrayList<>();

        //null reference for profile
        _serverList.add(null);

        _serverRecyclerView = findViewById(R.id.list);

        _serverListAdapter = new com.pelmezo.secure.Adapter.ServerList(ServerList.this, _serverList, serverCallBack, _serverCountries);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        _serverRecyclerView.setNestedScrollingEnabled(false);
        _serverRecyclerView.setLayoutManager(mLayoutManager);
        _serverRecyclerView.setAdapter(_serverListAdapter);

        // Each group is collapsed before it is shown, and each of its servers is pinged; groups go
        // in through the adapter, which refreshes after every add.
        if (Utils._utilsDataModels != null) {
            for (int i = 0; i < Utils._utilsDataModels.size(); i++) {

                DataModel dataModel = Utils._utilsDataModels.get(i);
                dataModel.setExpand(false);

                for (int j = 0; j < Utils._utilsDataModels.get(i).getArrayList().size(); j++) {

                    ServerModel model = Utils._utilsDataModels.get(i).getArrayList().get(j);

                    Ping.start(model.getServerIP(), output, res -> {
                        // The ping interval becomes the server's time, shown in ms. The refresh is
                        // posted with runOnUiThread so the RecyclerView is updated on the main
                        // thread.
                        model.setTime(res.interval);

                        runOnUiThread(() -> {
                            _serverListAdapter.notifyDataSetChanged();
                        });
                    });
                }
                _serverListAdapter.add(dataModel);
            }
        }

        _serverAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        _serverAdView.loadAd(adRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The groups are the same objects as in Utils._utilsDataModels, so their expand flag is
        // reset before leaving; the null at index 0 is skipped.
        for (int i = 0; i < _serverList.size(); i++) {
            if (_serverList.get(i) != null) {
                _serverList.get(i).setExpand(false);
            }
        }
        super.onBackPressed();
    }
}
