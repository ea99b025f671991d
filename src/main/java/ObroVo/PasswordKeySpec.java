/*
 * KeySpec that keeps the given password array and PBE parameters by reference.
 */
package ObroVo;

import java.security.spec.KeySpec;

class PasswordKeySpec implements KeySpec
{

  public PasswordKeySpec(byte password[], PbeParams params)
  {
    parameters = params;
    this.password = password;
  }

  private PbeParams parameters;
  private byte password[];
}
