package com.pribevan.loyalty;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;

/**
 * A {@link SectionIndexer} that uses {@link Collator} to match list items to sections.
 */
public class CollatorSectionIndexer implements SectionIndexer
{
    /**
     * PRIMARY strength, set in the constructor, makes characters that differ only in case or
     * accents match, so "apple" falls under section "A".
     */
    private Collator collator;

    // Keys of the list items, in sorted order.
    protected String[] sections;

    // This array caches the output of {@link #getSections()}.
    private String[] sectionStrings;

    private int textLength;

    protected CharSequence text;

    private SparseIntArray positionCache;

    public CollatorSectionIndexer(String[] sections, CharSequence text) {
        this.sections = sections;
        this.text = text;
        textLength = this.text.length();

        // There is one single-character section per character of the text, so "ABC" gives the
        // sections "A", "B" and "C".
        sectionStrings = new String[textLength];
        for (int n = 0; n < textLength; n++) {
            sectionStrings[n] = Character.toString(this.text.charAt(n));
        }

        positionCache = new SparseIntArray(textLength);

        collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * You can override this to modify the string comparison behaviour. This implementation uses the
     * {@link Collator} to compare the first character of the key with the prefix.
     *
     * @param sectionKey The string representing this section.
     * @param prefix The string to compare to the section key.
     * @return Zero if the two keys match. A negative number if this section is sorted before the
     *            target, or a positive number if it is sorted after the target.
     */
    protected int compareSectionKey(String sectionKey, String prefix) {
        String firstChar;
        // An empty key is compared as a space so that it still has a first character.
        if (sectionKey.length() == 0) {
            firstChar = " ";
        }
        else {
            firstChar = sectionKey.substring(0, 1);
        }
        return collator.compare(firstChar, prefix);
    }

    // Returns the position of the first item in the given section.
    @Override
    public int getPositionForSection(int pos) {
        // Assumes the keys are sorted by this collator in the same order as the text. Both the
        // binary search and the cached start bound depend on that.
        SparseIntArray cache = positionCache;
        String[] sections = this.sections;
        CharSequence text = this.text;
        if (sections == null || text == null) {
            return 0;
        }

        if (pos <= 0) {
            return 0;
        }

        // Section indexes past the end are clamped to the last section.
        if (pos >= textLength) {
            pos = textLength - 1;
        }

        int count = sections.length;
        int curSection = count;
        char c = text.charAt(pos);
        String prefix = Character.toString(c);
        // The cache is keyed by the section character, not by the section index.
        int cacheValue = cache.get(c, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != cacheValue) {
            if (cacheValue >= 0) {
                return cacheValue;
            }
            // A negative cached value is used as the end bound of the search.
            curSection = -cacheValue;
        }

        int startSection = 0;
        // Use the previous section from the cache as the start of the search.
        if (pos > 0) {
            int startValue = cache.get(text.charAt(pos - 1), Integer.MIN_VALUE);
            if (Integer.MIN_VALUE != startValue) {
                startSection = Math.abs(startValue);
            }
        }

        // Binary search for the first item in this section.
        int middle = (curSection + startSection) / 2;
        // Finds the first key whose first character does not sort before the prefix. With no match
        // this is the insertion point, or count when every key sorts earlier. For example, with
        // text "ABC" and keys apple, avocado, banana, cherry, section 1 ("B") tries middle 2 and
        // then 1, and returns 2.
        while (middle < curSection) {
            String sectionKey = sections[middle];
            // Step back over null items.
            if (sectionKey == null) {
                // A run of null keys that reaches index 0 ends the search at 0.
                if (middle == 0) {
                    break;
                }
                if (middle == startSection) {
                    startSection = middle + 1;
                    middle = (curSection + startSection) / 2;
                    continue;
                }
                middle--;
                continue;
            }

            int compare = compareSectionKey(sectionKey, prefix);
            if (compare != 0) {
                if (compare < 0) {
                    startSection = middle + 1;
                    if (startSection >= count) {
                        middle = count;
                        break;
                    }
                }
                else {
                    curSection = middle;
                }
            }
            else {
                if (startSection == middle) {
                    break;
                }
                curSection = middle;
            }
            middle = (curSection + startSection) / 2;
        }

        cache.put(c, middle);
        return middle;
    }

    // Returns one section per character of the text.
    @Override
    public Object[] getSections() {
        // Returns the same array on every call; it is built once in the constructor.
        return sectionStrings;
    }

    // Performs a reverse lookup to get the section associated with the
    // requested position.
    @Override
    public int getSectionForPosition(int position) {
        // Scans the text linearly and returns the first character whose section matches this key's
        // first character, or 0 when none does.
        String c = sections[position];
        if (c == null) {
            return 0;
        }
        for (int n = 0; n < textLength; n++) {
            if (compareSectionKey(c, Character.toString(text.charAt(n))) == 0) {
                return n;
            }
        }
        return 0;
    }

}
