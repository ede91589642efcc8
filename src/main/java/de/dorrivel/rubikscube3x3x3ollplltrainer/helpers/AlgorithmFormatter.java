package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.TrainerDataService;

import java.util.ArrayList;

/**
 * Formats algorithm strings for display: joins several algorithms, swaps known move sequences for
 * case images and colors parenthesised groups.
 */
public class AlgorithmFormatter
{
    /**
     * Pads the text with a space at each end so a sequence at the very start or end is also
     * wrapped in spaces. The result is trimmed again.
     */
    public static String applyReplacements(Context context, String algorithm)
    {
        TrainerDataService dataService = TrainerDataService.getInstance(context);

        // Dummy spaces for replacement at border
        algorithm = " " + algorithm + " ";

        // Replace known patterns
        for (Case item : dataService.getItems())
        {
            // item.moves and item.image are taken literally. Items run in getItems order, so an
            // earlier replacement can change what a later pattern sees.
            algorithm = algorithm.replace(item.moves, " " + item.image + " ");
        }

        // Revert dummy sapces
        algorithm = algorithm.trim();

        // Return replaced string
        return algorithm;
    }

    /**
     * Case moves come first, then base algorithms. Each is rotated and converted, and they are
     * joined by delimiterTemplate + delimiter text + delimiterTemplate. Base algorithms still
     * appear when hidden if there are no cases (null or empty).
     */
    public static String buildAlgorithmText(Context context, ArrayList<String> baseAlgorithms, ArrayList<Case> availableCases, String delimiterTemplate, int rotationCount, String reflectionState)
    {
        String algorithmText = "";
        boolean hideOwnAlgorithms = Prefs.isBaseAlgorithmsHidden(context, reflectionState);
        NotationConverter notationConverter = NotationConverter.getInstance();

        // Combinations of all single algorithms
        if (availableCases != null)
        {
            int casesTotalCount = availableCases.size();
            for (int i = 0; i < casesTotalCount; i++)
            {
                // Get moves from algorithm
                String moves = availableCases.get(i).moves;

                // Rotate if wanted
                if (rotationCount != 0)
                {
                    moves = notationConverter.rotate(moves, rotationCount);
                }

                // Conver to user chosen notation
                algorithmText += notationConverter.convertForUser(moves, context);

                // If we have more algorithms... add delimiters etc.
                if ((casesTotalCount > 1 && i < casesTotalCount - 1) || (baseAlgorithms != null && !hideOwnAlgorithms))
                {
                    // A delimiter also follows the last case when base algorithms will be appended
                    // after it.
                    algorithmText += delimiterTemplate + context.getString(R.string.delimiter_algorithms_text) + delimiterTemplate;
                }
            }
        }

        // Our own algorithms
        if (baseAlgorithms != null && (!hideOwnAlgorithms || availableCases == null || availableCases.size() == 0))
        {
            int baseAlgorithmsTotalCount = baseAlgorithms.size();
            for (int i = 0; i < baseAlgorithmsTotalCount; i++)
            {
                // Get moves from algorithm
                String moves = baseAlgorithms.get(i);

                // Rotate if wanted
                if (rotationCount != 0)
                {
                    moves = notationConverter.rotate(moves, rotationCount);
                }

                // Conver to user chosen notation
                algorithmText += notationConverter.convertForUser(moves, context);

                // If we have more algorithms... add delimiters etc.
                if (baseAlgorithmsTotalCount > 1 && i < baseAlgorithmsTotalCount - 1)
                {
                    algorithmText += delimiterTemplate + context.getString(R.string.delimiter_algorithms_text) + delimiterTemplate;
                }
            }
        }

        // Replace known patterns
        algorithmText = AlgorithmFormatter.applyReplacements(context, algorithmText);

        return algorithmText;
    }

    public static String wrapInFontColor(String color, String text)
    {
        return "<font color=\"" + color + "\">" + text + "</font>";
    }

    public static Spanned colorizeParentheses(Context context, String text)
    {
        // Colorizing defaults to on when the preference was never set.
        boolean colorize = Prefs.getPreferences(context).getBoolean("colorize_algorithm_parentheses", true);

        // The lazy match colors each "(...)" group on its own, and a nested group ends at its
        // first ")". "$0" keeps the matched text inside the font tag.
        if (colorize)
        {
            // Colorize () snippets
            text = text.replaceAll("(\\(.*?\\))", wrapInFontColor("#FF0000", "$0"));
        }

        // The text is always parsed as HTML, even when not colorized, so '<' or '&' in it are read
        // as markup.
        return Html.fromHtml(text);
    }
}
