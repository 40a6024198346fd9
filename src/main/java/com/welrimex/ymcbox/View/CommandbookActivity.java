/*
 * Shows a list of commands loaded from the JSON file command.ymcbook in the app's private files
 * directory, and copies a command to the clipboard when its row is tapped. The file is created if
 * absent, read as UTF-8 and parsed by Gson into a CommandBean. Each command becomes an Item in
 * commandItem, which both the adapter and the click handler use, so a row position maps directly
 * to a list index.
 */
package com.welrimex.ymcbox.View;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Adapter.BaseRecyclerAdapter;
import com.welrimex.ymcbox.Bean.CommandBean;
import com.welrimex.ymcbox.Bean.Item;
import com.welrimex.ymcbox.R;
import com.blankj.utilcode.util.ClipboardUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CommandbookActivity extends AppCompatActivity{
    RecyclerView list;
    /**
     * Holds the rows shown by the adapter and is read again on click, so its order must match the
     * adapter's.
     */
    List<Item> commandItem = new ArrayList<>();
    File txtFile;
    String data;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commandbook);
        list = findViewById(R.id.list);
        toolbar = findViewById(R.id.toolbar);
        txtFile = new File(getFilesDir(), "command.ymcbook");
        try {
            // createNewFile does nothing when the file already exists, so the read on the next
            // line always finds a file.
            txtFile.createNewFile();
            data = FileUtils.readFileToString(txtFile, "utf-8");
            Gson gson = new Gson();
            CommandBean jsonBean = gson.fromJson(data, CommandBean.class);
            // an empty (just created) file parses to null
            List<CommandBean.Commands> commands = jsonBean == null ? null : jsonBean.getCommands();
            if (commands != null) {
                for(CommandBean.Commands command: commands){
                    // The command text goes in as both the name and the last argument, and the
                    // third argument is left null.
                    Item item = new Item(command.getCommand(),command.getDescription(),null,command.getCommand());
                    commandItem.add(item);
                }
            }
            BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(commandItem, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
                @Override
                public void onClick(int position) {
                    Toast.makeText(getApplication(),"已复制",Toast.LENGTH_SHORT).show();
                    // getName returns the command text set in the loop above, so that text is what
                    // gets copied.
                    ClipboardUtils.copyText(commandItem.get(position).getName());
                }
            });
        } catch (IOException e) {
            // If reading fails, the list never gets an adapter and stays blank, and only the stack
            // trace is printed.
            e.printStackTrace();
        }
        // This is set outside the try, so the back arrow still closes the screen when loading
        // fails.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
