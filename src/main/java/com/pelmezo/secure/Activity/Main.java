/*
 * Runs the VPN screen: on its first creation in a process it fills the shared Utils country list
 * from servers.json. ServerList recreates it with intent extras that ask for either the best
 * measured server, through autoConnect, or a given ServerModel. connect always stops the tunnel
 * before it starts the decoded config, so _mainCurrentServer and the button follow the last config
 * started.
 */
package com.pelmezo.secure.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmezo.secure.Extra.DataModel;
import com.pelmezo.secure.Extra.ServerModel;
import com.pelmezo.secure.Extra.Utils;
import com.pelmezo.secure.R;
import com.pelmezo.secure.Vpn.VpnTunnel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

public class Main extends AppCompatActivity {

    /**
     * Only onCreate sets it and nothing here clears it, so after a Main finishes this still points
     * at that instance until another Main is created.
     */
    static Main _mainInstance;

    // The server in use, or null.
    public ServerModel _mainCurrentServer;

    Button _mainServerButton;

    public static Main getInstance() {
        return _mainInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A recreated Main takes the place of the old one.
        _mainInstance = this;

        // The null check keeps the list, and any times set on its servers, when Main is recreated;
        // AppTest sets it back to null to force a reload.
        if (Utils._utilsDataModels == null) {
            loadServers();
        }

        // Must be set before the connect calls below, because connect and stopVpn both write to
        // this button.
        _mainServerButton = findViewById(R.id.server);
        _mainServerButton.setOnClickListener(view -> startActivity(new Intent(this, ServerList.class)));
        findViewById(R.id.privacy).setOnClickListener(view -> startActivity(new Intent(this, PrivacyPolicy.class)));

        // ServerList puts these extras on this intent before it recreates Main.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("autoConnection", false)) {
            if (intent.getBooleanExtra("fastConnection", false)) {
                autoConnect();
            } else {
                connect((ServerModel) intent.getSerializableExtra(ServerModel.class.getCanonicalName()));
            }
        }
    }

    /**
     * Connects to the server with the smallest time above 0 among those with a config, or to the
     * first with a config when none is measured yet.
     */
    public void autoConnect() {
        // Example: Frankfurt 40, Berlin 30, Amsterdam 35, and a fourth server at 5 with no config.
        // Frankfurt is taken first, Berlin replaces it because 30 < 40, 35 is not below 30, and
        // the fourth is skipped, giving Berlin. A time of 0 or less never displaces a chosen
        // server, ties keep the earlier one, and with no config anywhere null reaches connect.
        ServerModel fastest = null;
        for (DataModel dataModel : Utils._utilsDataModels) {
            for (ServerModel server : dataModel.getArrayList()) {
                if (!server.getOvpnBase().equals("") && (fastest == null
                        || server.getTime() > 0 && (fastest.getTime() <= 0 || server.getTime() < fastest.getTime()))) {
                    fastest = server;
                }
            }
        }
        connect(fastest);
    }

    void connect(ServerModel server) {
        stopVpn();
        VpnTunnel.start(new String(Base64.decode(server.getOvpnBase(), Base64.DEFAULT), StandardCharsets.UTF_8));
        _mainCurrentServer = server;
        _mainServerButton.setText(server.getCountryName() + ", " + server.getCityName());
    }

    //stops the vpn
    public void stopVpn() {
        VpnTunnel.stop();
        _mainCurrentServer = null;
        _mainServerButton.setText(R.string.no_server);
    }

    // Fills the shared country list from the bundled servers.json, one DataModel per country in
    // the file's order.
    void loadServers() {
        // Scanner with the \\A delimiter returns the whole stream as one token; an empty file
        // makes next throw NoSuchElementException, which this catch does not take.
        try (InputStream inputStream = getAssets().open("servers.json")) {
            JSONArray countries = new JSONArray(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
            // Assigned before the entries are parsed, so a bad entry leaves the countries read so
            // far in Utils when the exception propagates.
            Utils._utilsDataModels = new ArrayList<>();
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                String countryName = country.getString("country");
                JSONArray servers = country.getJSONArray("servers");
                ArrayList<ServerModel> cities = new ArrayList<>();
                for (int j = 0; j < servers.length(); j++) {
                    JSONObject server = servers.getJSONObject(j);
                    cities.add(new ServerModel(server.getString("id"), countryName,
                            server.getString("city"), server.getString("ip"), server.getString("ovpn")));
                }
                Utils._utilsDataModels.add(new DataModel(countryName, country.getString("code"), cities));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The bundled server list can't be read", e);
        }
    }
}
