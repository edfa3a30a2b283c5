// Stand-in for Google Places (com.google.android.libraries.places): see Places. The user types a
// place's name; the first bundled place whose name starts with it (ignoring case) is returned
// with its coordinates, and no match returns RESULT_ERROR with a status.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    // Name, latitude, longitude.
    static final Object[][] PLACES = {
            {"Москва", 55.7558, 37.6173}, {"Санкт-Петербург", 59.9343, 30.3351},
            {"Новосибирск", 55.0084, 82.9357}, {"Екатеринбург", 56.8389, 60.6057},
            {"Казань", 55.7887, 49.1221}, {"Нижний Новгород", 56.2965, 43.9361},
            {"Самара", 53.1959, 50.1002}, {"Омск", 54.9885, 73.3242},
            {"Ростов-на-Дону", 47.2357, 39.7015}, {"Уфа", 54.7388, 55.9721},
            {"Красноярск", 56.0153, 92.8932}, {"Воронеж", 51.6720, 39.1843},
            {"Пермь", 58.0105, 56.2502}, {"Волгоград", 48.7080, 44.5133},
            {"Краснодар", 45.0355, 38.9753}, {"Владивосток", 43.1155, 131.8855},
            {"Калининград", 54.7104, 20.4522}, {"Хабаровск", 48.4802, 135.0719},
            {"Минск", 53.9006, 27.5590}, {"Киев", 50.4501, 30.5234},
            {"Алматы", 43.2220, 76.8512}, {"Лондон", 51.5072, -0.1276},
            {"Нью-Йорк", 40.7128, -74.0060}, {"Токио", 35.6762, 139.6503},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText query = new EditText(this);
        query.setHint("Город");
        Button search = new Button(this);
        search.setText("Найти");
        search.setOnClickListener(v -> find(query.getText().toString()));
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }

    void find(String typed) {
        String name = typed.trim().toLowerCase(Locale.ROOT);
        Intent result = new Intent();
        for (Object[] place : PLACES) {
            if (!name.isEmpty() && ((String) place[0]).toLowerCase(Locale.ROOT).startsWith(name)) {
                result.putExtra(Autocomplete.NAME, (String) place[0]);
                result.putExtra(Autocomplete.LAT, (double) place[1]);
                result.putExtra(Autocomplete.LON, (double) place[2]);
                setResult(RESULT_OK, result);
                finish();
                return;
            }
        }
        result.putExtra(Autocomplete.STATUS, new Status(CommonStatusCodes.ERROR, "Место не найдено: " + typed));
        setResult(RESULT_ERROR, result);
        finish();
    }
}
