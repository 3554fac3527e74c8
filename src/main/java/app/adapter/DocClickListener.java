/*
 * Routes clicks on tiles in the send-fax page grid. The header tile, and tiles tagged "add_cover",
 * open the cover editor with the recipient and cover fields read from the activity. "add_doc"
 * opens a bottom-sheet menu of document sources. "show_doc" opens the selected document either in
 * the PDF viewer or in the editor, depending on its state. All state is read from and written to
 * the activity reached through the adapter's listener fields, and results come back through the
 * request codes 601, 604 and 609.
 */
package app.adapter;

import com.example.faxtest.activity.EditDocActivity;
import com.example.faxtest.activity.ShowPdfActivity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.PendingDialogHolder;
import app.base.SendFaxActionListener;
import app.base.SendFaxStateListener;
import app.base.SpacingDecoration;
import app.base.ViewToggleClickListener;
import app.model.PdfRenderState;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.AddCoverActivity;
import com.example.faxtest.activity.SendFaxActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DocClickListener implements View.OnClickListener {
  public final DocumentPageAdapter adapter;
  public final DocumentPageAdapter.PageViewHolder holder;

  public DocClickListener(DocumentPageAdapter adapter, DocumentPageAdapter.PageViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View view) {

    // The adapter position is stored in the tile's tag, so the click does not depend on the
    // holder's own position bookkeeping.
    int position = (int) holder.parentLayout.getTag(R.string.tag_id_2);

    int layoutType = adapter.getItemViewType(position);
    // View type 2, or position 0 when columnOffset is 0, counts as the header item.
    if (layoutType == 2 || (adapter.column == 0 && position == 0)) {
      // header item: open the cover page editor with the current recipient and cover data
      if (adapter.clickEnabled) {
        // The header path reaches the activity through pageAction, while the other tiles use
        // itemSource in listen; both must wrap the same activity for the state to stay consistent.
        SendFaxActionListener listener = (SendFaxActionListener) adapter.pageAction;
        String toNumber = null;
        // Strips spaces, dashes and parentheses from the number, so "(555) 123-4567" becomes
        // "5551234567".
        if (listener.activity.faxNumberEdit.getText() != null) {
          toNumber = listener.activity.faxNumberEdit.getText().toString().trim()
            .replace(" ", "")
            .replace("-", "")
            .replace("(", "")
            .replace(")", "");
        }

        String toName = listener.activity.recipientNameEdit.getText().toString();

        // Drops the plus sign from the country code, so "+44" is stored as "44"; the activity
        // field is updated as well as the bundle.
        listener.activity.areaCode = listener.activity.countryCodeText.getText().toString().replace("+", "");
        Intent intent = new Intent();
        intent.putExtra("hasCover", listener.activity.hasCover);

        Bundle bundle = new Bundle();
        bundle.putString("areaCode", "" + listener.activity.areaCode);
        bundle.putString("toNumber", toNumber);
        bundle.putString("toName", toName);
        bundle.putInt("pageCount", listener.activity.pageCount);
        // Cover fields are only sent when a cover already exists, so a new cover starts from empty
        // values.
        if (listener.activity.hasCover) {
          bundle.putString("name", listener.activity.coverName);
          bundle.putString("phone", listener.activity.coverPhone);
          bundle.putString("email", listener.activity.coverEmail);
          bundle.putString("subject", listener.activity.coverSubject);
          bundle.putString("comment", listener.activity.coverComment);
          bundle.putInt("pageCount", listener.activity.pageCount);
          bundle.putString("notice", listener.activity.coverNotice);
        }
        intent.putExtra("coverInfor", bundle);

        intent.setClass(listener.activity, AddCoverActivity.class);

        // Request code 601 marks the result as coming from the cover editor.
        listener.activity.startActivityForResult(intent, 601);
      }
      // Returning here keeps the header tile from also being treated as a document tile below.
      return;

    }
    // Removes the header offset so docIndex indexes the activity's docList directly.
    int docIndex = adapter.column == 0 ? position - 1 : position;
    ImageView docView = holder.docView;
    // The tile's type tag selects which of the three branches in listen runs; any other value does
    // nothing.
    String type = holder.parentLayout.getTag(R.string.tag_id_1).toString();
    listen(docIndex, docView, type, adapter.clickEnabled, adapter.deleteEnabled);
  }

  private void listen(int position, ImageView docView,
                      String type, Boolean clickEnabled, Boolean deleteEnabled) {

    SendFaxStateListener stateListener = (SendFaxStateListener) this.adapter.itemSource;

    // Clicking any non-header tile first hides the number field's cursor and the suggestion list.
    stateListener.activity.faxNumberEdit.setCursorVisible(false);
    stateListener.activity.suggestionView.setVisibility(View.GONE);

    // Unlike the header path, this branch always sends the cover fields and sends no pageCount or
    // notice.
    if (type.equals("add_cover")) {
      String toNumber = null;
      if (stateListener.activity.faxNumberEdit.getText() != null) {
        toNumber = stateListener.activity.faxNumberEdit.getText().toString().trim()
          .replace(" ", "")
          .replace("-", "")
          .replace("(", "")
          .replace(")", "");
      }

      String toName = stateListener.activity.recipientNameEdit.getText().toString();

      stateListener.activity.areaCode = stateListener.activity.countryCodeText.getText().toString().replace("+", "");
      Intent intent = new Intent();
      intent.putExtra("hasCover", stateListener.activity.hasCover);

      Bundle bundle = new Bundle();
      bundle.putString("areaCode", stateListener.activity.areaCode);
      bundle.putString("toNumber", toNumber);
      bundle.putString("toName", toName);
      bundle.putString("name", stateListener.activity.coverName);
      bundle.putString("phone", stateListener.activity.coverPhone);
      bundle.putString("email", stateListener.activity.coverEmail);
      bundle.putString("subject", stateListener.activity.coverSubject);
      bundle.putString("comment", stateListener.activity.coverComment);
      intent.putExtra("coverInfor", bundle);

      intent.setClass(stateListener.activity, AddCoverActivity.class);

      stateListener.activity.startActivityForResult(intent, 601);

    } else if (type.equals("add_doc")) {
      // The source menu only opens while deletion is enabled on the adapter.
      if (deleteEnabled) {
        // bottom sheet with the document source menu
        SendFaxActivity activity = stateListener.activity;
        View menuView = LayoutInflater.from(activity).inflate(R.layout.buttom_menu_layout, null);
        Dialog dialog;
        // Theme mode 1 selects the night dialog style.
        if (activity.themeMode == 1) {
          dialog = new Dialog(activity, R.style.MyDialog_night);
        } else {
          dialog = new Dialog(activity, R.style.MyDialog);
        }
        dialog.setContentView(menuView);
        activity.isExpanded = false;
        ImageView openView = (ImageView) menuView.findViewById(R.id.open_iv);
        openView.setImageResource(2131231718);
        RecyclerView gridView = (RecyclerView) menuView.findViewById(R.id.gridview);
        gridView.addItemDecoration(new SpacingDecoration(activity));
        // The selectOther preference decides where the sorted drive entries go in the menu.
        boolean selectOther = activity.prefs.getBoolean("selectOther", false);
        ArrayList<String> menuItems = new ArrayList<>();
        List<String> resourceMenu = Arrays.asList(activity.getResources().getStringArray(R.array.resource_menu));
        List<String> driveMenu = Arrays.asList(activity.getResources().getStringArray(R.array.drive_menu));
        // Only the drive entries are sorted; the resource entries keep their array order.
        Collections.sort(driveMenu, activity.menuComparator);
        menuItems.addAll(resourceMenu);
        if (selectOther) {
          // Inserts the drive entries after the first four resource entries, which needs at least
          // four resource entries or addAll throws IndexOutOfBoundsException.
          menuItems.addAll(4, driveMenu);
        } else {
          menuItems.addAll(driveMenu);
        }
        // Four columns, so with selectOther set the drive entries begin on the second row.
        gridView.setLayoutManager(new GridLayoutManager(activity, 4));
        MenuAdapter menuAdapter = new MenuAdapter(activity, activity.themeMode, menuItems);
        gridView.setAdapter(menuAdapter);
        openView.setOnClickListener(new ViewToggleClickListener(activity, menuAdapter, openView));
        // The menu's item clicks go through a holder that has the dialog, so a choice can act on
        // the open sheet.
        menuAdapter.itemClickListener = new PendingDialogHolder(activity, dialog);
        // The dialog is shown before its window is resized, and the layout changes below apply to
        // the shown window.
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Gravity 80 is Gravity.BOTTOM, width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT,
        // which gives a full-width sheet pinned to the bottom.
        attributes.gravity = 80;
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
      }
    } else if (type.equals("show_doc")) {

      // The selection is recorded even when clicks are disabled and nothing opens.
      stateListener.activity.selectedDoc = position;
      if (clickEnabled) {
        // Guards against a tile whose index is beyond the current list, for example just after a
        // page was removed.
        if (stateListener.activity.docList.size() > position) {
          PdfRenderState pdfRenderState = stateListener.activity.docList.get(position);
          // pageCount acts as a status here: 0 opens the viewer, 1 opens the editor, and any other
          // value is ignored.
          int pdfStatus = pdfRenderState.pageCount;
          if (pdfStatus == 0) {
            // In this state, title carries the file path and currentPage the page to show.
            String path = pdfRenderState.title;
            int countCheck = pdfRenderState.currentPage;

            Intent intent = new Intent();
            intent.putExtra("pdfPath", path);
            intent.putExtra("index", countCheck);
            intent.putExtra("select", stateListener.activity.selectedDoc);
            intent.setClass(stateListener.activity, ShowPdfActivity.class);
            // Request code 609 marks the result as coming from the PDF viewer.
            stateListener.activity.startActivityForResult(intent, 609);

          } else if (pdfStatus == 1) {
            String str = pdfRenderState.errorMessage;
            Log.e("show doc>>>>", str + "  ");
            // The editor opens only when errorMessage is non-null; a null value only logs.
            if (str != null) {
              // do edit doc
              Intent intent = new Intent();
              intent.putExtra("id", position);
              intent.putExtra("hasCover", stateListener.activity.hasCover);
              intent.setClass(stateListener.activity, EditDocActivity.class);

              // Request code 604, with the tile's image animated as the shared element
              // "show_add_doc".
              stateListener.activity.startActivityForResult(intent, 604,
                ActivityOptions.makeSceneTransitionAnimation(
                  stateListener.activity, docView, "show_add_doc"
                ).toBundle()
              );
            }
          }
        }
      }
    }
  }
}
