/*
 * Edit form for one sync peer with name, host and port fields. The intent action picks the mode:
 * new starts empty, edit reads the peer at the index extra from AppSettings and fills the fields.
 * Saving checks the fields, builds a preset PeerInfo, writes the whole peer list back through the
 * state manager and closes the activity; cancel just closes it.
 */
package com.fensalix.bfolders.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensalix.bfolders.base.BaseSyncController;
import com.fensalix.db.discovery.PeerInfo;

import java.util.List;

public class PeerDetailsActivity extends BaseActivity {

    static final String ACTION_EDIT = "edit";

    static final String ACTION_NEW = "new";
    
    /**
     * Key of the int extra giving the position of the edited peer in the AppSettings peer list.
     */
    static final String EXTRA_INDEX = "pindex";
    
    Button saveButton;
    Button cancelButton;
    EditText nameField;
    EditText hostField;
    EditText portField;
    boolean isNew;
    int index;
    
    protected void cancel() {
        this.finish();
    }
    
    /**
     * Checks run in order name, host, port, and the first failure shows a message, focuses that
     * field and returns without saving. Only empty text is rejected for name and host.
     */
    protected void save() {
        
        String name = this.nameField.getText().toString();
        if (name.length() == 0) {
            UiHelper.showMessage(this, this.getString(ResourceIds.RawIds.NAME_REQUIRED));
            this.nameField.requestFocus();
            return;
        }
        
        String host = this.hostField.getText().toString();
        if (host.length() == 0) {
            UiHelper.showMessage(this, this.getString(ResourceIds.RawIds.HOST_REQUIRED));
            this.hostField.requestFocus();
            return;
        }
        
        String portString = this.portField.getText().toString();
        // Empty or non-numeric text such as abc throws NumberFormatException and gets the
        // not-a-number message; a parsed number is then checked by BaseSyncController.isValidPort.
        try {
            int port = Integer.parseInt(portString);
            if (!BaseSyncController.isValidPort(port)) {
                UiHelper.showMessage(this, this.getString(ResourceIds.RawIds.PORT_INVALID));
                this.portField.requestFocus();
                return;
            }
        } catch (NumberFormatException e) {
            UiHelper.showMessage(this, this.getString(ResourceIds.RawIds.PORT_NOT_NUMBER));
            this.portField.requestFocus();
            return;
        }
        
        BaseSyncController stateManager = AppController.getInstance2().getStateManager();
        
        if (this.isNew) {
            // Parsing again cannot fail here, since the same text was parsed above.
            PeerInfo info = PeerInfo.createPreset(name, host, Integer.parseInt(portString));
            List<PeerInfo> newList = AppSettings.getInstance().getPeers();
            newList.add(info);
            stateManager.savePeers(newList);
            this.finish();
        } else {
            PeerInfo info = PeerInfo.createPreset(name, host, Integer.parseInt(portString));
            List<PeerInfo> newList = AppSettings.getInstance().getPeers();
            // Removing and inserting at the same index keeps the peer's position; editing index 1
            // of A, B, C gives A, new, C.
            newList.remove(this.index);
            newList.add(this.index, info);
            stateManager.savePeers(newList);
            this.finish();
        }

    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppController controller = AppController.getInstance2();
		controller.onActivityCreated(this, savedInstanceState);
        
        this.setContentView(ResourceIds.MenuIds.PEER_DETAILS);
        
        // Apply window insets manually
        UiHelper.applyWindowInsets(this.findViewById(ResourceIds.IdIds.PEER_DETAILS_ROOT));
        
        this.saveButton = (Button)this.findViewById(ResourceIds.IdIds.SAVE_BUTTON);
        this.cancelButton = (Button)this.findViewById(ResourceIds.IdIds.CANCEL_BUTTON);
        
        this.nameField = (EditText)this.findViewById(ResourceIds.IdIds.NAME_FIELD);
        this.hostField = (EditText)this.findViewById(ResourceIds.IdIds.HOST_FIELD);
        this.portField = (EditText)this.findViewById(ResourceIds.IdIds.PORT_FIELD);
        
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        
        String action = this.getIntent().getAction();
        if (PeerDetailsActivity.ACTION_NEW.equals(action)) {
            this.isNew = true;            
        } else if (PeerDetailsActivity.ACTION_EDIT.equals(action)) {
            this.isNew = false;
            // getInt returns 0 when the extra is absent, which selects the first peer.
            this.index = this.getIntent().getExtras().getInt(PeerDetailsActivity.EXTRA_INDEX);
            PeerInfo info = AppSettings.getInstance().getPeers().get(this.index);
            this.nameField.setText(info.name);
            this.hostField.setText(info.host);
            this.portField.setText(String.valueOf(info.port));
        } else {
            // Any other action, including a null one, throws Error, so the activity can only be
            // started as new or edit.
            throw new Error();
        }
               
	}

    @Override
    protected void onDestroy() {
        // Lifecycle callbacks are reported to AppController, started after and stopped and
        // destroyed before the framework call.
        AppController.getInstance2().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.getInstance2().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        AppController.getInstance2().onActivityStopped(this);
        super.onStop();
    }

}
