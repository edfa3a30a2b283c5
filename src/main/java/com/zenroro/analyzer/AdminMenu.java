/*
 * Lets the user pick one of three preload buffer sizes (5, 10 or 15) with radio buttons. It reads
 * the shared static MainApp.PRELOAD_BUFFER_SIZE to preselect a button and writes each new choice
 * straight back to it.
 */
package com.zenroro.analyzer;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

public class AdminMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menu);
        Init();
    }

    private void Init(){

        // Defaults to the 5 button, so a stored size other than 5, 10 or 15 shows 5 checked
        // without changing the stored value.
        int sel=R.id.adm_rb_5;

        if(MainApp.PRELOAD_BUFFER_SIZE==5){
            sel=R.id.adm_rb_5;
        }
        else if(MainApp.PRELOAD_BUFFER_SIZE==10){
            sel=R.id.adm_rb_10;
        }
        else if(MainApp.PRELOAD_BUFFER_SIZE==15){
            sel=R.id.adm_rb_15;
        }

        RadioButton adm_rb=findViewById(sel);
        adm_rb.setChecked(true);

        final RadioGroup adm_rg=findViewById(R.id.adm_rg);
        // The listener is registered after setChecked above, so the initial selection does not
        // write the size back.
        adm_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.adm_rb_5:MainApp.PRELOAD_BUFFER_SIZE=5;
                        break;
                    case R.id.adm_rb_10:MainApp.PRELOAD_BUFFER_SIZE=10;
                        break;
                    case R.id.adm_rb_15:MainApp.PRELOAD_BUFFER_SIZE=15;
                        break;
                }
            }
        });
    }

}
