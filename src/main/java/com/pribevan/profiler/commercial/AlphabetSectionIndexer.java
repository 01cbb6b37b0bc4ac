package com.pribevan.profiler.commercial;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;

/**
 * <p>An alphabet index section indexer. This class accepts a list of strings and
 * an alphabet to build a map of the ranges covered by a given letter.</p>
 * 
 * <p>The indexer assumes the list of strings provided is sorted and only
 * uses the first letter of each string to determine the range of strings
 * covered by a given item</p>
 */
public class AlphabetSectionIndexer implements SectionIndexer {
    
    protected String[] items;
    protected CharSequence alphabet;
    private int alphabetLength;
    
    /**
     * Keyed by section character and never cleared, so items must not change after the first
     * lookup.
     */
    private SparseIntArray positionCache;
    private Collator collator;
    private String[] sectionLabels;
    
    public AlphabetSectionIndexer(String[] items, CharSequence alphabet) {
        this.items = items;
        this.alphabet = alphabet;
        this.alphabetLength = alphabet.length();
        this.sectionLabels = new String[alphabetLength];
        for (int i = 0; i < alphabetLength; i++) {
            sectionLabels[i] = Character.toString(this.alphabet.charAt(i));            
        }
        this.positionCache = new SparseIntArray(alphabetLength);
        // Primary strength ignores case and accents, so "a" and "Á" fall in the same section.
        collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);        
    }
    
    /**
     * Compares the first letter of an item with a section letter.
     * 
     * @param section The item whose first letter is compared
     * @param string The section letter to compare with
     * @return the collator's result of comparing the item's first letter
     * (or a space for an empty item) with the given string.
     */
    protected int compareSection(String section, String string) {
        String sectionStr = (section.length() == 0) ? " " : section.substring(0, 1);
        return collator.compare(sectionStr, string);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        
        SparseIntArray positionCache = this.positionCache;
        String[] items = this.items;
        
        if (items == null || alphabet == null) {
            return 0;
        }
        
        // Binary search over sub-array for the given letter in the alphabet.
        // Note: Start position is the last known index of the previous letter.
        //       End position is the last known bound of the given letter.
        
        if (sectionIndex <= 0) {
            // Section 0 always maps to position 0, and indexes past the end use the alphabet's
            // last letter.
            return 0;
        }
        if (sectionIndex >= alphabetLength) {
            sectionIndex = alphabetLength - 1;
        }
        
        int arrayLength = items.length;
        char letter = alphabet.charAt(sectionIndex);
        String letterStr = Character.toString(letter);
        
        int cachedPositionForLetter = positionCache.get(letter, Integer.MIN_VALUE);
        int startPos = 0;
        int endPos;
        if (Integer.MIN_VALUE != cachedPositionForLetter) {
            if (cachedPositionForLetter >= 0) {
                return cachedPositionForLetter;
            } else {
                // A negative cache entry is an upper bound for the search
                endPos = -cachedPositionForLetter;
            }
        } else {
            endPos = arrayLength;
        }
        
        if (sectionIndex > 0) {
            char prevLetter = alphabet.charAt(sectionIndex - 1);
            int cachedPositionForPrevLetter = positionCache.get(prevLetter, Integer.MIN_VALUE);
            if (cachedPositionForPrevLetter != Integer.MIN_VALUE) {
                // The previous letter's cached position is a lower bound because the items are
                // sorted.
                startPos = Math.abs(cachedPositionForPrevLetter);
            }
        }
        
        // Finds the first item whose first letter is not before the section letter, or
        // items.length if there is none. For apple, banana, cherry and "b" the result is 1.
        int pos = (startPos + endPos) / 2;
        while (pos < endPos) {
            String item = items[pos];
            // A null item moves the probe back one slot instead of being compared.
            if (item == null) {
                // Skip back over missing items
                if (pos == 0) {
                    break;
                }
                if (pos == startPos) {
                    startPos = pos + 1;
                    pos = (startPos + endPos) / 2;
                    continue;
                }
                pos--;
                continue;
            }
            int diff = compareSection(item, letterStr);
            if (diff != 0) {
                if (diff < 0) {
                    startPos = pos + 1;
                    if (startPos >= arrayLength) {
                        pos = arrayLength;
                        break;
                    }
                } else {
                    endPos = pos;
                }
            } else {
                // A match is accepted only once the lower bound has reached it, so the earliest
                // match wins.
                if (startPos == pos) {
                    break;
                } else {
                    endPos = pos;
                }
            }
            pos = (startPos + endPos) / 2;
        }
        
        positionCache.put(letter, pos);
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        String item = items[position];
        // This is a linear scan. An item whose first letter is not in the alphabet, such as a
        // digit, maps to section 0.
        for (int i = 0; i < alphabetLength; i++) {
            if (compareSection(item, Character.toString(alphabet.charAt(i))) == 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

}
