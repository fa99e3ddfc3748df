package com.daltelin.pdt.abldoc;

/**
 * Interface that a Model representing a top level or member element (i.e. DocModel and MemberModel) must implement.
 * Updates the model using the information obtained from parsed tokens.
 *
 */
public interface IModelUpdate
{
    /**
     * Assigns the given value to the corresponding token's field in the model implementing this interface (i.e. DocModel or MemberModel)
     * E.g. "visibility" - "private" will assign "private" to the field that handles the visibility in MemberModel.
     *  
     * @param token
     *          - contains the token or tag, E.g. author, return
     * @param value
     *          - contains the corresponding value
     */
    public void update(String token, String value);
}
