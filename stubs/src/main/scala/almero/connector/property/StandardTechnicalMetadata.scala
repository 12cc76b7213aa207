// Stand-in for the host SDK's standard technical metadata.
package almero.connector.property

import almero.connector.source.{SourceTechnicalMetadata, StringSourceTechnicalMetadata}

import java.util.UUID

object StandardTechnicalMetadata {
  private def metadata(id: String, name: String): StringSourceTechnicalMetadata = SourceTechnicalMetadata.string(UUID.fromString(id), name)

  val catalog: StringSourceTechnicalMetadata   = metadata("0c7a9e31-5b2d-4f68-a1e4-7d3b9f0c2a51", "Catalog")
  val database: StringSourceTechnicalMetadata  = metadata("1d8b0f42-6c3e-4a79-b2f5-8e4c0a1d3b62", "Database")
  val table: StringSourceTechnicalMetadata     = metadata("2e9c1a53-7d4f-4b8a-83a6-9f5d1b2e4c73", "Table")
  val format: StringSourceTechnicalMetadata    = metadata("3fad2b64-8e5a-4c9b-94b7-a06e2c3f5d84", "Format")
  val filePath: StringSourceTechnicalMetadata  = metadata("40be3c75-9f6b-4dac-a5c8-b17f3d4a6e95", "File Path")
  val owner: StringSourceTechnicalMetadata     = metadata("51cf4d86-a07c-4ebd-b6d9-c28a4e5b7fa6", "Owner")
  val created: StringSourceTechnicalMetadata   = metadata("62d05e97-b18d-4fce-87ea-d39b5f6c80b7", "Created")
  val createdBy: StringSourceTechnicalMetadata = metadata("73e16fa8-c29e-40df-98fb-e4ac607d91c8", "Created By")
  val updated: StringSourceTechnicalMetadata   = metadata("84f270b9-d3af-41e0-a90c-f5bd718ea2d9", "Updated")
  val updatedBy: StringSourceTechnicalMetadata = metadata("950381ca-e4b0-42f1-ba1d-06ce829fb3ea", "Updated By")
}
