package com.velvilix.roadwaystravel.operator.enums;

/**
 * Operator roles, as stored among the logged-in operator's roles.
 */
public enum RoleEnum
{
    EDIT_CHALANI("EDIT_CHALANI");

    private final String roleVal;

    RoleEnum(String roleVal)
    {
        this.roleVal = roleVal;
    }

    public String getRoleVal()
    {
        return roleVal;
    }
}
