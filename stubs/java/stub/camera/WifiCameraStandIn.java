// Stand-in for a wireless camera reached over Bluetooth LE (a device, not the real one): its
// advertisement (serial number and state flags) and the GATT characteristics the app reads and
// writes to set it up, each value cut in the app's fragments (a header byte: sequence, high bit
// while more follow; up to 19 bytes). It sends its RSA public key, lists the Wi-Fi networks it
// sees, takes the network chosen (RSA-encrypted; once activated, only with its account and
// password) and, on the connect command, joins it when the password is that network's: it then
// reports its address and appears on the LAN it is given (the NAS stand-in's "lanCameras"). Tests
// hand its services and callback to Robolectric's GATT.
package stub.camera;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public final class WifiCameraStandIn {
    /** Advertised state bits. */
    private static final int ACTIVATED = 1, WIFI_CONNECTED = 2;
    private static final int SEGMENT = 19;
    private static final int CONNECT_TO_AP = 2;
    private static final int AP_SUCCESS = 0, AP_CONNECT_FAILED = 11;

    private final String serial;
    private final JsonObject onLan;
    private final JsonArray lan;
    private final KeyPair key;
    private final JsonArray networks = new JsonArray();
    private final Map<String, String> passwords = new HashMap<>();
    /** Whole values by characteristic, the fragment each one reads next, and writes being received. */
    private final Map<UUID, byte[]> values = new HashMap<>();
    private final Map<UUID, Integer> nextFragment = new HashMap<>();
    private final Map<UUID, ByteArrayOutputStream> writes = new HashMap<>();
    private final Map<UUID, BluetoothGattCharacteristic> connected = new HashMap<>();
    /** What the app wrote, decrypted, by characteristic short name (e.g. "DA22" the SSID). */
    public final Map<String, String> received = new HashMap<>();
    private int state;

    /**
     * A camera not on a network yet; onLan is how the LAN lists it once it joins one, and holds
     * whether it is activated and its account and password (the NAS sets them when it activates it).
     */
    public WifiCameraStandIn(String serial, JsonObject onLan, JsonArray lan) {
        this.serial = serial;
        this.onLan = onLan;
        this.lan = lan;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'})
                .encodeToString(key.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----";
        set("DA27", pem);
    }

    /** A network the camera sees: its SSID, security (the app's wire value), signal and password. */
    public WifiCameraStandIn sees(String ssid, String security, int signal, String password) {
        JsonObject ap = new JsonObject();
        ap.addProperty("ssid", ssid);
        ap.addProperty("security", security);
        ap.addProperty("signal", signal);
        networks.add(ap);
        passwords.put(ssid, password);
        set("DA21", networks.toString());
        return this;
    }

    /** The advertisement of this camera as the phone's scan reports it. */
    public ScanResult advertisement(BluetoothDevice device) {
        byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        serviceData(record, 0x4E53, sn);
        boolean activated = onLan.get("blActivated").getAsBoolean();
        serviceData(record, 0x5354, new byte[]{(byte) (state | (activated ? ACTIVATED : 0))});
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, System.nanoTime());
    }

    private static void serviceData(ByteArrayOutputStream record, int uuid, byte[] data) {
        record.write(data.length + 3);
        record.write(0x16);
        record.write(uuid & 0xff);
        record.write(uuid >> 8);
        record.write(data, 0, data.length);
    }

    /** The camera's GATT services, for one connection. */
    public synchronized List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service("ED01", "DA11"));
        services.add(service("ED03", "DA21", "DA22", "DA23", "DA24", "DA25", "DA26", "DA27", "DA28", "DA29",
                "DA2A", "DA2B", "DA2C", "DA2D", "DA2E", "DA2F", "DA30", "DA31", "DA32", "DA33"));
        return services;
    }

    private BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(characteristic);
            characteristic.setValue(fragment(characteristic.getUuid()));
            connected.put(characteristic.getUuid(), characteristic);
        }
        return service;
    }

    /** The app's callback, with the camera answering each read and write before the app hears of it. */
    public BluetoothGattCallback answer(BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(gatt, c, value, status);
                synchronized (WifiCameraStandIn.this) {
                    byte[] all = values.getOrDefault(c.getUuid(), new byte[0]);
                    int next = nextFragment.getOrDefault(c.getUuid(), 0) + 1;
                    nextFragment.put(c.getUuid(), next * SEGMENT < all.length ? next : 0);
                    c.setValue(fragment(c.getUuid()));
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                received(c.getUuid(), c.getValue());
                c.setValue(fragment(c.getUuid()));
                app.onCharacteristicWrite(gatt, c, status);
            }
        };
    }

    private synchronized byte[] fragment(UUID uuid) {
        byte[] all = values.getOrDefault(uuid, new byte[0]);
        int index = nextFragment.getOrDefault(uuid, 0);
        int from = index * SEGMENT, to = Math.min(all.length, from + SEGMENT);
        byte[] fragment = new byte[to - from + 1];
        fragment[0] = (byte) ((index + 1) | (to < all.length ? 0x80 : 0));
        System.arraycopy(all, from, fragment, 1, to - from);
        return fragment;
    }

    private synchronized void received(UUID uuid, byte[] fragment) {
        if ((fragment[0] & 0x7f) == 1) writes.put(uuid, new ByteArrayOutputStream());
        writes.get(uuid).write(fragment, 1, fragment.length - 1);
        if ((fragment[0] & 0x80) != 0) return;
        byte[] plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key.getPrivate());
            plain = cipher.doFinal(Base64.getDecoder().decode(writes.remove(uuid).toByteArray()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String name = uuid.toString().substring(4, 8).toUpperCase();
        if (name.equals("DA2F")) {
            // An activated camera's account and password, checked: 1 when they are its own.
            String[] login = new String(plain, StandardCharsets.UTF_8).split("\n", 2);
            set("DA30", new byte[]{(byte) (login.length == 2 && isLogin(login[0], login[1]) ? 1 : 0)});
            return;
        }
        if (onLan.get("blActivated").getAsBoolean()) {
            // An activated camera takes a value only with its account and password on two lines after it.
            int second = lastLine(plain, plain.length), first = lastLine(plain, second);
            if (first < 0 || !isLogin(new String(plain, first + 1, second - first - 1, StandardCharsets.UTF_8),
                    new String(plain, second + 1, plain.length - second - 1, StandardCharsets.UTF_8))) return;
            plain = Arrays.copyOf(plain, first);
        }
        received.put(name, name.equals("DA25") ? Integer.toString(plain[0]) : new String(plain, StandardCharsets.UTF_8));
        if (name.equals("DA25") && plain[0] == CONNECT_TO_AP) join();
    }

    private static int lastLine(byte[] bytes, int before) {
        int i = before - 1;
        while (i >= 0 && bytes[i] != '\n') i--;
        return i;
    }

    private boolean isLogin(String account, String password) {
        return onLan.has("account") && onLan.get("account").getAsString().equals(account)
                && onLan.get("password").getAsString().equals(password);
    }

    /** Joins the chosen network when its password is right, and then is on the LAN. */
    private void join() {
        String ssid = JsonParser.parseString("\"" + received.get("DA22") + "\"").getAsString();
        boolean joined = passwords.containsKey(ssid) && passwords.get(ssid).equals(received.get("DA23"));
        set("DA11", new byte[]{(byte) (joined ? AP_SUCCESS : AP_CONNECT_FAILED)});
        if (!joined) return;
        state |= WIFI_CONNECTED;
        // https flag, address, port and SSID, one a line
        set("DA28", (onLan.get("blOverSSL").getAsBoolean() ? "1" : "0") + "\n" + onLan.get("ip").getAsString()
                + "\n" + onLan.get("port").getAsInt() + "\n" + ssid);
        synchronized (lan) {
            lan.add(onLan);
        }
    }

    private void set(String shortUuid, String value) {
        set(shortUuid, value.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void set(String shortUuid, byte[] value) {
        values.put(uuid(shortUuid), Arrays.copyOf(value, value.length));
        nextFragment.put(uuid(shortUuid), 0);
        if (connected.containsKey(uuid(shortUuid))) connected.get(uuid(shortUuid)).setValue(fragment(uuid(shortUuid)));
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805F9B34FB");
    }
}
