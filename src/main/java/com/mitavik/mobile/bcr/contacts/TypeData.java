package com.mitavik.mobile.bcr.contacts;

/**
 * One typed entry of a card (a phone, an e-mail or a website): the platform TYPE value, the
 * custom LABEL (null unless the type is custom) and the value itself.
 */
public class TypeData {
    private final int _type;
    private final String _label;
    private final String _value;

    public TypeData(int type, String label, String value) {
        _type = type;
        _label = label;
        _value = value;
    }

    public int getType() {
        return _type;
    }

    public String getLabel() {
        return _label;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _type;
        result = prime * result + ((_label == null) ? 0 : _label.hashCode());
        result = prime * result + ((_value == null) ? 0 : _value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TypeData other = (TypeData) obj;
        return _type == other._type
                && (_label == null ? other._label == null : _label.equals(other._label))
                && (_value == null ? other._value == null : _value.equals(other._value));
    }

    @Override
    public String toString() {
        return "TypeData{type=" + _type + ", label=" + _label + ", value=" + _value + "}";
    }
}
