/*
 * Lists the ".mcfunction" files in the app's external "function" folder, opens
 * FunctionEditActivity with the tapped file's path in a "PATH" extra, and lets the floating button
 * create a new file. A new file is a copy of a template from the external "raw" folder, named
 * after the text typed in a dialog. After a successful create, and whenever the activity is
 * restarted, recreate() reruns onCreate so the list is rescanned from disk.
 */
package com.welrimex.ymcbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrimex.ymcbox.View.ResManager.FunctionEditActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FunctionActivity extends AppCompatActivity {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_function);
        FloatingActionButton button = findViewById (R.id.add);
        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        File dir = getExternalFilesDir("function");
        final String functionPath = dir.getPath();
        ListView listView = findViewById(R.id.list);
        // The Filter keeps only names ending in ".mcfunction"; the files array is kept because the
        // click handler indexes into it.
        final File[] files = dir.listFiles (new Filter());
        List<String> arrayList = new ArrayList<>();
        for (File file : files) {
            arrayList.add (file.getName());
        }
        // The names are added in the same order as the files array, so list position i refers to
        // files[i] in the click handler.
        final Object[] obj = arrayList.toArray ();
        listView.setAdapter(new ArrayAdapter (FunctionActivity.this, android.R.layout.simple_list_item_1 , obj));
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView <?> adapterView , View view , int i , long l) {
                        Intent editIntent = new Intent(FunctionActivity.this, FunctionEditActivity.class);
                        editIntent.putExtra("PATH", files[i].getPath());
                        startActivity(editIntent);
            }
        });
        button.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {

                final EditText editText = new EditText(FunctionActivity.this);
                editText.setHint("输入名称");
                editText.setText("函数包1");
                editText.setEms(1);
                DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name gets the suffix appended, e.g. "函数包1" becomes "<function
                        // folder>/函数包1.mcfunction", which the Filter will accept on the next scan.
                        File outFile = new File (functionPath + "/" + editText.getText() + ".mcfunction");
                        // A duplicate name only shows a toast; the existing file is never
                        // overwritten.
                        if (outFile.exists()) {
                            ToastUtils.showShort ("已存在");
                        } else {
                            // new functions start as a copy of the template file
                            File inFile = new File (getExternalFilesDir ("raw") + "/" + "myfunction.mcfunction");
                            try {
                                // Commons IO copyFile throws IOException when the template is
                                // absent or the copy fails; the catch shows the message and
                                // returns before the success toast and the refresh.
                                FileUtils.copyFile (inFile , outFile);
                            } catch (IOException e) {
                                ToastUtils.showShort ("失败：" + e.getMessage());
                                e.printStackTrace ();
                                return;
                            }
                            ToastUtils.showShort ("创建成功");
                            // recreate() rebuilds the activity, so onCreate lists the folder again
                            // and the new file appears.
                            recreate();
                        }
                    }
                };
                // The negative button has no listener, so it just dismisses the dialog without
                // creating anything.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder (FunctionActivity.this).setTitle ("创建函数")
                        .setView (editText)
                        .setPositiveButton ("确定" , dialogOnClickListener)
                        .setNegativeButton ("取消" , null);
                alertDialog.create ().show ();
            }
        });
        toolbar.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                finish ();
            }
        });
    }

    /**
     * Returning from FunctionEditActivity or any other screen triggers onRestart; rebuilding here
     * keeps the list in step with files changed meanwhile.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recreate();
    }

    /**
     * Matches the name case-insensitively, so "Build.MCFUNCTION" is listed too; only the name is
     * checked, so a folder with that suffix would also pass.
     */
    public class Filter implements FileFilter {
        @Override
        public boolean accept (File pathname){
            return pathname.getName ().toLowerCase ().endsWith (".mcfunction");
        }
    }
}
