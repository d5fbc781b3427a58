/*
 * Handles clicks on a course detail list, choosing behaviour from an action code fixed at
 * construction. Action 0 reads an Integer tag from the clicked view to open payment, open lesson
 * 0, or open lessons flagged to play; action 1 closes the course screen; action 2 expands a header
 * row; other codes open payment. Expansion edits the owner adapter's items list in place and pairs
 * each change with a notify call. Navigator calls are skipped when it is null.
 */
package app.adapters;

import android.view.View;

import ru.peldavel.ui.CourseActivity;

public final class CourseClickListener implements View.OnClickListener {
    public final int action;
    public final CourseDetailAdapter owner;

    public CourseClickListener(CourseDetailAdapter owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: // the view's tag selects the action
                {
                    // The tag must be an Integer; a null or other tag makes this line throw.
                    int buttonTag = ((Integer) v.getTag()).intValue();
                    if (buttonTag == 1){
                        if (this.owner.navigator != null) ((CourseActivity) this.owner.navigator).openPaymentScreen();
                    }

                    if (buttonTag == 2) this.owner.openLesson(0);

                    if (buttonTag == 3) {
                        for (int j = 0; j < this.owner.items.size(); j++) {
                            if (this.owner.items.get(j).type == 2)
                                for (int k = 0; k < this.owner.items.get(j).lessons.size(); k++) {
                                    // The loop has no break, so every lesson with isShowPlay true
                                    // is opened, using its index within its own item.
                                    if (this.owner.items.get(j).lessons.get(k).isShowPlay()) {
                                        this.owner.openLesson(k);
                                    }
                                }
                        }
                    }
                    break;
                }
            case 1: // close the course screen
                if (this.owner.navigator != null) ((CourseActivity) this.owner.navigator).finish();
                break;
            case 2: // expands the item below the clicked header
                int levelId = ((Integer)v.getTag()).intValue();

                // index of the header item with this id, or -1
                int headerIndex;
                // Stops at the first type 1 row whose id equals the tag; for headers with ids 5
                // and 7 and tag 7, headerIndex ends at 1.
                for (headerIndex = 0; headerIndex < this.owner.items.size() && (this.owner.items.get(headerIndex).type != 1 || this.owner.items.get(headerIndex).id != levelId); headerIndex++) {
                }
                if (headerIndex >= this.owner.items.size()) headerIndex = -1;

                if (headerIndex >= 0) {
                    // A type 2 row right after the header means it is already expanded, so nothing
                    // changes.
                    if (this.owner.items.size() > headerIndex + 1 && this.owner.items.get(headerIndex + 1).type == 2) {
                        return;
                    }

                    CourseDetailAdapter.CourseItem header = this.owner.items.get(headerIndex);
                    int j;
                    // Only the first type 2 row is removed, which can shift rows up, so the header
                    // is found again by id below.
                    for (j = 0; j < this.owner.items.size(); j++)
                        if (this.owner.items.get(j).type == 2) {
                            this.owner.items.remove(j);
                            this.owner.notifyItemRemoved(j);
                            break;
                        }
                    for (j = 0; j < this.owner.items.size(); j++) {
                        CourseDetailAdapter.CourseItem row = this.owner.items.get(j);
                        if (row.type == 1 &&
                                row.id == header.id) {
                            CourseDetailAdapter.CourseItem levelItem = this.owner.getLevelItem(header.id);
                            this.owner.items.add(j + 1, levelItem);
                            this.owner.notifyItemInserted(j + 1);
                            break;
                        }
                    }
                    // Row 0 is refreshed after every expansion.
                    this.owner.notifyItemChanged(0);
                }
                break;
            default:
                if (this.owner.navigator != null) ((CourseActivity) this.owner.navigator).openPaymentScreen();
                break;
        }
    }
}
