/*
 * Maps a pair of keys to a value by wrapping both in a KeyPair used as the key of an ordinary
 * HashMap. put, get and containsKey each build a fresh pair and rely on its equality.
 */
package io;

import java.util.HashMap;

public class TwoKeyHashMap<K1, K2, V >
{
    private final HashMap<KeyPair<K1, K2>, V> map = new HashMap<KeyPair<K1, K2>, V>();

    TwoKeyHashMap()
    {
    }

    public void put(K1 k1, K2 k2, V value)
    {
        KeyPair<K1, K2> kp = new KeyPair<K1, K2>(k1, k2);
        map.put(kp, value);
    }

    public V get(K1 k1, K2 k2)
    {
        KeyPair<K1, K2> kp = new KeyPair<K1, K2>(k1, k2);
        return map.get(kp);
    }

    /**
     * Reports false for a pair stored with a null value, since it checks the looked-up value
     * rather than the key.
     */
    public boolean containsKey(K1 k1, K2 k2)
    {
        V result = get(k1, k2);
        if(result == null)
            return false;
        else
            return true;
    }

    public boolean containsValue(Object value)
    {
        return map.containsValue(value);
    }

    public static class KeyPair<K1, K2>
    {
        private final K1 key1;
        private final K2 key2;

        /**
         * Both keys must be non-null, so any put, get or containsKey with a null key throws
         * IllegalArgumentException.
         */
        KeyPair(K1 key1, K2 key2)
        {
            if(key1 == null)
            {
                throw new IllegalArgumentException("null value for key1");
            }
            if(key2 == null)
            {
                throw new IllegalArgumentException("null value for key2");
            }
            this.key1 = key1;
            this.key2 = key2;
        }

        @Override
        public int hashCode()
        {
            // The sum gives swapped keys the same hash; equals still tells them apart by position.
            return key1.hashCode() + key2.hashCode();
        }

        @Override
        public boolean equals(Object other)
        {
            if(other instanceof KeyPair<?,?>)
            {
                KeyPair<?,?> kp = (KeyPair<?,?>) other;
                if(key1.equals(kp.key1) && key2.equals(kp.key2))
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
    }
}
