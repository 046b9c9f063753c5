/*
 * Function object bound to a From3To4MigrationRescanEmptyFields instance that forwards each
 * ContactResult to that instance's saveOnlyRequiredFields through the static access method. It
 * also reports the target's name, owning class and JVM signature for Kotlin reflection.
 */
package unnamed;

public final class SaveOnlyRequiredFieldsReference extends FunctionReference implements Function1<From3To4MigrationRescanEmptyFields.ContactResult, From3To4MigrationRescanEmptyFields.ContactResult> {
    @Override
    public final From3To4MigrationRescanEmptyFields.ContactResult invoke(From3To4MigrationRescanEmptyFields.ContactResult p1) {
        // Intrinsics.throwParameterIsNullException throws for a null argument, so the throw null
        // after it is not reached.
        if (p1 == null) {
            Intrinsics.throwParameterIsNullException("p1");
            throw null;
        }
        return From3To4MigrationRescanEmptyFields.access$saveOnlyRequiredFields((From3To4MigrationRescanEmptyFields) this.receiver, p1);
    }

    public SaveOnlyRequiredFieldsReference(From3To4MigrationRescanEmptyFields migrationRescanEmptyFields) {
        // The 1 is the function's arity, and the migration becomes the bound receiver that invoke
        // casts and calls.
        super(1, migrationRescanEmptyFields);
    }

    @Override
    public final String getName() {
        return "saveOnlyRequiredFields";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(From3To4MigrationRescanEmptyFields.class);
    }

    @Override
    public final String getSignature() {
        return "saveOnlyRequiredFields(Lcom/mitavik/mobile/bcr/interactor/migration/From3To4MigrationRescanEmptyFields$ContactResult;)Lcom/mitavik/mobile/bcr/interactor/migration/From3To4MigrationRescanEmptyFields$ContactResult;";
    }
}
