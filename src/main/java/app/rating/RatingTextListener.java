/*
 * Keeps the rating label in step with user changes to the stars, holding every user rating at one
 * star or more.
 */
package app.rating;

import android.widget.RatingBar;
import android.widget.TextView;

final class RatingTextListener implements RatingBar.OnRatingBarChangeListener {

    final TextView ratingText;
    final String[] ratingLabels;

    RatingTextListener(TextView ratingText, String[] ratingLabels) {
        this.ratingText = ratingText;
        this.ratingLabels = ratingLabels;
    }

    @Override
    public final void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
        if (fromUser) {
            // Raising values below 1 to 1 keeps Math.round(rating) - 1 at zero or above; for
            // example, 2.5 rounds to 3 and shows label index 2.
            if (rating < 1.0f) {
                rb.setRating((rating = 1.0f));
            }
            ratingText.setText(ratingLabels[Math.round(rating) - 1]);
        }
    }

}
