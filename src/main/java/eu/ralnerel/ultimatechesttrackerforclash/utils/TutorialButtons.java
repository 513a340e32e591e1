package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.view.View;

import eu.ralnerel.ultimatechesttrackerforclash.R;

public class TutorialButtons {

    /**
     * Resets the pager first, then wires Skip and Next. Next runs the tutorial calls before moving
     * the pager.
     */
    public static void setup(final a.a.a.a.d tutorial, final Pager pager) {
        tutorial.a();
        pager.reset();

        // The press animation is attached to the same button views that get the click listeners
        // below.
        ChestUtils.addPressAnimation(tutorial.a(R.id.btnSkip));
        ChestUtils.addPressAnimation(tutorial.a(R.id.btnNext));

        tutorial.a(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.move(Pager.Direction.SKIP);
            }
        });

        tutorial.a(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tutorial.c()) {
                    tutorial.b();
                }

                pager.move(Pager.Direction.NEXT);
            }
        });
    }
}
