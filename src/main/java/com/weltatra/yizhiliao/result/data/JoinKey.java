/*
 * Plain bean that carries a key string together with three integer amounts; the ints start at 0
 * and the key at null until a setter runs.
 */
package com.weltatra.yizhiliao.result.data;

import java.io.Serializable;

/**
 * Serializable as a whole object, since every field is either a primitive or a String.
 */
public class JoinKey implements Serializable{
    private int deposit;
    private int sustain;
    private String key;
    private int peerSustain;

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getSustain() {
        return sustain;
    }

    public void setSustain(int sustain) {
        this.sustain = sustain;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPeerSustain() {
        return peerSustain;
    }

    public void setPeerSustain(int peerSustain) {
        this.peerSustain = peerSustain;
    }
}
