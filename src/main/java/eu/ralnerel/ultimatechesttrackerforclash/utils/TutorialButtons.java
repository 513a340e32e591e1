/*
 * Shows a tutorial tooltip, resets the pager, and wires the tooltip's Skip and Next buttons to
 * move the pager. Next dismisses the tooltip first if it is still showing, while Skip only moves
 * the pager.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.view.View;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class TutorialButtons {

    /**
     * The buttons are looked up inside the tooltip after show and reset. Each one gets its press
     * animation before its click listener.
     */
    public static void setup(final SimpleTooltip tutorial, final Pager pager) {
        tutorial.show();
        pager.reset();

        ChestUtils.addPressAnimation(tutorial.findViewById(R.id.btnSkip));
        ChestUtils.addPressAnimation(tutorial.findViewById(R.id.btnNext));

        tutorial.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.move(Pager.Direction.SKIP);
            }
        });

        tutorial.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tutorial.isShowing()) {
                    tutorial.dismiss();
                }

                pager.move(Pager.Direction.NEXT);
            }
        });
    }
}
