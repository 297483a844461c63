/*
 * Starts the app's launcher activity in Robolectric, signs in with the sample account, and prints
 * every non-empty text on the next screen, polling the main looper for up to 250 rounds of 20 ms.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone: starts the app in Robolectric against stand-ins already running on
 * 127.0.0.1 (ports in -Dhttp, -Dws and -Dtablero), signs in with the sample account and prints
 * the texts that the main screen shows. Run it by name (README); `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit()
                .putString("servidorHTTP", "http://127.0.0.1:" + System.getProperty("http"))
                .putString("servidorWS", "ws://127.0.0.1:" + System.getProperty("ws"))
                .putString("tableroWS", "ws://127.0.0.1:" + System.getProperty("tablero")).commit();
        Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class), inicio).setup().get();
        ((EditText) login.findViewById(id(app, "etEmail"))).setText(Stubs.EMAIL);
        ((EditText) login.findViewById(id(app, "etPassword"))).setText(Stubs.PASS);
        login.findViewById(id(app, "btnIniciarSesion")).performClick();
        Intent main = null;
        for (int i = 0; i < 250 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            main = shadowOf(login).getNextStartedActivity();
        }
        Activity pantalla = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        imprimir(pantalla.getWindow().getDecorView());
    }

    static int id(Context app, String nombre) {
        return app.getResources().getIdentifier(nombre, "id", app.getPackageName());
    }

    static void imprimir(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimir(((ViewGroup) view).getChildAt(i));
        }
    }
}
