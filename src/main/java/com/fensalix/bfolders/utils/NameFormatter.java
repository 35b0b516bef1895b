package com.fensalix.bfolders.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Splits a stored full name into its parts, so contact titles can be shown in other orders. Each
 * word list is a message text of words separated by commas or spaces; words match without case
 * and without a trailing dot.
 */
public class NameFormatter {

    /**
     * The parts of one name. A part that the name lacks stays null.
     */
    public static class PersonName {
        public String firstName;
        public String middleName;
        public String lastName;
        public String suffix;
    }

    private final Set<String> prefixes;
    private final Set<String> lastNamePrefixes;
    private final Set<String> suffixes;
    private final Set<String> conjunctions;
    private final Locale locale;

    public NameFormatter(String prefixes, String lastNamePrefixes, String suffixes, String conjunctions, Locale locale) {
        this.locale = locale;
        this.prefixes = toSet(prefixes);
        this.lastNamePrefixes = toSet(lastNamePrefixes);
        this.suffixes = toSet(suffixes);
        this.conjunctions = toSet(conjunctions);
    }

    private Set<String> toSet(String words) {
        Set<String> set = new HashSet<String>();
        if (words != null) {
            for (String word : words.split("[,\\s]+")) {
                if (word.length() > 0) {
                    set.add(key(word));
                }
            }
        }
        return set;
    }

    private String key(String word) {
        String k = word.toLowerCase(locale);
        return k.endsWith(".") ? k.substring(0, k.length() - 1) : k;
    }

    private static List<String> words(String text) {
        List<String> list = new ArrayList<String>();
        for (String word : text.trim().split("\\s+")) {
            if (word.length() > 0) {
                list.add(word);
            }
        }
        return list;
    }

    private static String join(List<String> words) {
        if (words.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(word);
        }
        return sb.toString();
    }

    /**
     * Fills person from a name written as "First Middle Last Suffix" (titles such as "Dr." are
     * dropped, "John and Jane Smith" gives the first name "John and Jane", "Ludwig van Beethoven"
     * the last name "van Beethoven") or as "Last, First Middle". A single word is a first name.
     */
    public void parse(PersonName person, String fullName) {
        person.firstName = null;
        person.middleName = null;
        person.lastName = null;
        person.suffix = null;
        if (fullName == null) {
            return;
        }

        List<String> given;
        List<String> suffixWords = new ArrayList<String>();
        String lastName = null;

        int comma = fullName.indexOf(',');
        if (comma >= 0 && !allIn(words(fullName.substring(comma + 1)), suffixes)) {
            // "Last, First Middle"
            List<String> last = words(fullName.substring(0, comma));
            takeSuffixes(last, suffixWords);
            lastName = join(last);
            given = words(fullName.substring(comma + 1));
        } else {
            given = words(comma >= 0 ? fullName.substring(0, comma) : fullName);
            if (comma >= 0) {
                suffixWords.addAll(words(fullName.substring(comma + 1)));
            }
        }
        takeSuffixes(given, suffixWords);
        while (given.size() > 1 && prefixes.contains(key(given.get(0)))) {
            given.remove(0);
        }

        if (lastName == null && given.size() > 1) {
            int start = given.size() - 1;
            while (start > 1 && lastNamePrefixes.contains(key(given.get(start - 1)))) {
                start--;
            }
            List<String> last = given.subList(start, given.size());
            lastName = join(last);
            last.clear();
        }

        if (!given.isEmpty()) {
            // conjunctions join several first names into one
            int end = 1;
            while (end + 1 < given.size() && conjunctions.contains(key(given.get(end)))) {
                end += 2;
            }
            person.firstName = join(given.subList(0, end));
            person.middleName = join(given.subList(end, given.size()));
        }
        person.lastName = lastName;
        person.suffix = join(suffixWords);
    }

    private void takeSuffixes(List<String> words, List<String> suffixWords) {
        while (words.size() > 1 && suffixes.contains(key(words.get(words.size() - 1)))) {
            suffixWords.add(0, words.remove(words.size() - 1));
        }
    }

    private boolean allIn(List<String> words, Set<String> set) {
        for (String word : words) {
            if (!set.contains(key(word))) {
                return false;
            }
        }
        return true;
    }
}
