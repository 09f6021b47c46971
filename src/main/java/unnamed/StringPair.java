/*
 * A key made of two strings, described as "first:second". Equality compares both components
 * through Equality.equal.
 */
package unnamed;

public final class StringPair extends BaseKey {

    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String describe() {
        return first + ":" + second;
    }

    @Override
    public boolean equals(Object otherObj) {
        if (this == otherObj) {
            return true;
        }
        if (!(otherObj instanceof StringPair)) {
            return false;
        }
        StringPair otherSp = (StringPair) otherObj;
        if (!Equality.equal(first, otherSp.first)) {
            return false;
        }
        return Equality.equal(second, otherSp.second);
    }

    @Override
    public int hashCode() {
        // The hash takes first's hash and then mixes in second's. For example, hashes 1 and 2 give
        // 1*31+2 = 33.
        int result = first.hashCode();
        result = result * 31 + second.hashCode();
        return result;
    }
}
